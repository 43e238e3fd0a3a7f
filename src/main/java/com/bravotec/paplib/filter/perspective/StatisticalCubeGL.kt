/*
 * Builds a filter that draws its source through the perspective_statistical_cube shader, posed in
 * 3D by a model matrix. create stores every setting as a named argument, and completeProgram later
 * reads those arguments back and turns them into shader uniforms: the intensity and dampening
 * floats, the model matrix and its inverse. getProgramUid ignores its arguments, so every instance
 * reports the same program uid.
 */
package com.bravotec.paplib.filter.perspective

import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class StatisticalCubeGL : ImageGeomTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = StatisticalCubeGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float, intensity: Float): Filter {
            val gl = StatisticalCubeGL()

            gl.setArg("source", source)

            // Model transformations
            gl.setArg("model_scale", Constant(1.0f))
            gl.setArg("rotation_x", Constant(rx))
            gl.setArg("rotation_y", Constant(ry))
            gl.setArg("rotation_z", Constant(0.0f))
            gl.setArg("model_x", Constant(0.0f))
            gl.setArg("model_y", Constant(0.0f))

            // Final view transformations
            gl.setArg("view_scale", Constant(scale))
            gl.setArg("view_x", Constant(0.0f))
            gl.setArg("view_y", Constant(0.0f))
            gl.setArg("view_angle", Constant(0.0f))

            // Effect parameters
            gl.setArg("intensity", Constant(intensity))
            gl.setArg("dampening", Constant(0.0f))

            return gl
        }
    }

    override fun getProgramFileName(): String
        = "perspective_statistical_cube"

    override fun copy(): Filter {
        val copy = StatisticalCubeGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String
        = "statistical_cube"

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext
    ) {
        // Each getFloat falls back to its last argument when the named value is absent; intensity
        // falls back to the base class's defaultIntensity.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, getFloat("dampening", args, 0f))

        // Model matrix
        val modelX = getFloat("model_x", args, 0f)
        val modelY = getFloat("model_y", args, 0f)
        val modelRotateX = getFloat("rotation_x", args, 0f)
        val modelRotateY = getFloat("rotation_y", args, 0f)
        val modelZoomTo = getFloat("model_scale", args, 1f)
        getFloat("model_angle", args, 0f)

        // Push the model back by its scale, then rotate by 60 degrees per unit around the y and x axes
        val model = Matrix4f()
        // Each Matrix4f call post-multiplies, so a point is rotated about x first, then about y,
        // then moved. Example: rx = 0.5 and ry = 1 give 30 degrees about y and -60 degrees about
        // x, and model_scale 1 puts the model at z = -1.
        model.translate(modelX, modelY, -modelZoomTo)
        model.rotate(modelRotateX * 60f, 0f, 1f, 0f)
        model.rotate(-modelRotateY * 60f, 1f, 0f, 0f)

        // The shader also gets the inverse of the model transform
        val inverseModel = Matrix4f(model.array)
        inverseModel.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, model.array)
        if (supplyInverseModelTransform()) program.add(
            "u_InverseModel3DTransform",
            GLFrameBufferWorker.MATRIX4,
            inverseModel.array
        )
    }
}
