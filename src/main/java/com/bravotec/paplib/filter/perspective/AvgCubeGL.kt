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

import kotlin.jvm.JvmStatic

/**
 * 3D Rotating image cube
 */
class AvgCubeGL : ImageGeomTransformGL() {

    public override fun getName() = "avg_cube"

    override fun isIntensityBlendable(): Boolean = true

    public override fun getProgramFileName() = "perspective_avg_cube"

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, defaultIntensity))
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, Filter.getFloat("dampening", args, 0f))

        // create the model matrix and its inverse for perspective
        val modelX = Filter.getFloat("model_x", args, 0f)
        val modelY = Filter.getFloat("model_y", args, 0f)
        val rotX = Filter.getFloat("rotation_x", args, 0f)
        val rotY = Filter.getFloat("rotation_y", args, 0f)
        val scale = Filter.getFloat("model_scale", args, 1f)
        val angle = Filter.getFloat("model_angle", args, 0f)
        val model = Matrix4f()
        // Matrix4f.translate and rotate post-multiply, so vertices are rotated about their own
        // origin first and then moved to depth -model_scale. The default scale of 1 puts the model
        // one unit away.
        model.translate(modelX, modelY, -scale)
        // Rotation arguments are scaled by 60 degrees per unit: rotation_x = 1 turns 60 degrees
        // about the y axis. rotation_y turns about the x axis with its sign flipped.
        model.rotate(rotX * 60f, 0f, 1f, 0f)
        model.rotate(-rotY * 60f, 1f, 0f, 0f)
        // The inverse is taken on a second matrix, so model keeps the forward transform for
        // u_Model3DTransform.
        val model2 = Matrix4f(model.array)
        model2.inverse()
        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, model.array)
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, model2.array)
        }
    }

    /**
     * The same class-wide uid is returned for any args, so every instance reports one program
     * identity.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun supplyInverseModelTransform(): Boolean = true

    override fun copy(): Filter {
        val c = AvgCubeGL()
        copyChildren(c)
        return c
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG = AvgCubeGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float): Filter {
            val out = AvgCubeGL() as Filter
            out.setArg("source", source)
            // The model stays at unit scale and depth; the caller's scale goes to view_scale
            // instead.
            out.setArg("model_scale", Constant(1f))
            out.setArg("rotation_x", Constant(rx))
            out.setArg("rotation_y", Constant(ry))
            out.setArg("rotation_z", Constant(0f))
            out.setArg("model_x", Constant(0f))
            out.setArg("model_y", Constant(0f))
            out.setArg("view_scale", Constant(scale))
            out.setArg("view_x", Constant(0f))
            out.setArg("view_y", Constant(0f))
            out.setArg("view_angle", Constant(0f))
            out.setArg("intensity", Constant(intensity))
            out.setArg("dampening", Constant(0f))
            return out
        }
    }
}
