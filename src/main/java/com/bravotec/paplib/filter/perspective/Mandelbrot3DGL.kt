/*
 * Supplies the uniforms for the shader program "perspective_mandelbrot3d". It builds a model
 * transform from the position args, the two rotation args and model_scale, and passes that
 * transform together with its inverse. It also passes remapped count, intensity and reflectivity
 * values and a background mode code. The companion's create sets up an instance with default args,
 * and every instance reports the same program uid.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.annotation.TargetApi
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.constants.Constants
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class Mandelbrot3DGL : ImageGeomTransformGL() {

    @TargetApi(11)
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        val modelX = Filter.getFloat("model_x", args, 0f)
        val modelY = Filter.getFloat("model_y", args, 0f)

        val rotX = Filter.getFloat("rotation_x", args, 0f)
        val rotY = Filter.getFloat("rotation_y", args, 0f)
        val scale = Filter.getFloat("model_scale", args, 1f)
        Filter.getFloat("model_angle", args, 0f)
        val magicConstant = 60f // scales rotation args to degrees

        // Translate and rotate post-multiply, so a point is turned about X, then about Y, and then
        // moved back by model_scale. For example, rotation_x 0.5 gives 30° about Y, and create's
        // model_scale 1 gives z = −1.
        val matrix = Matrix4f()
        matrix.translate(modelX, modelY, -scale)
        matrix.rotate(rotX * magicConstant, 0f, 1f, 0f)
        matrix.rotate(-rotY * magicConstant, 1f, 0f, 0f)
        // The inverse is computed from the finished matrix, so it must come after both rotations.
        val inverse = Matrix4f(matrix.array)
        inverse.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, matrix.array)
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverse.array)
        }

        program.add("u_Count", GLFrameBufferWorker.FLOAT1, Filter.getFloat("count", args, 0f))
        // Each of these two sends 100 − 2·value: the defaults intensity 50 and reflectivity 35
        // give 0 and 30, and a slider at 100 gives −100.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, 100f - 2f * Filter.getFloat("intensity", args, 0f))
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, 100f - 2f * Filter.getFloat("reflectivity", args, 0f))
        // Without a background_mode arg the shader gets 1 (DOUBLE_PLANE). BOX_MAP gives 2, and any
        // other string gives 0.
        val bm = Filter.getString("background_mode", args, Constants.DOUBLE_PLANE)
        program.add("u_BackgroundMode", GLFrameBufferWorker.INT1, when(bm){
            Constants.DOUBLE_PLANE -> 1
            Constants.BOX_MAP -> 2
            else -> 0
        })
    }

    override fun copy(): Filter {
        val f = Mandelbrot3DGL()
        copyChildren(f)
        return f
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return "perspective_mandelbrot3d_gl"
    }

    override fun getProgramFileName(): String
        = "perspective_mandelbrot3d"

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float) : Filter? {
            val f = Mandelbrot3DGL()

            f.setArg("source", source)
            f.setArg("background_mode", Constants.DOUBLE_PLANE)

            f.setArg("model_scale", Constant(1f))
            f.setArg("rotation_x", Constant(rx))  // rotation around the Y axis
            f.setArg("rotation_y", Constant(ry))
            f.setArg("rotation_z", Constant(0f))
            f.setArg("model_x", Constant(0f))
            f.setArg("model_y", Constant(0f))

            f.setArg("view_scale", Constant(scale))
            f.setArg("view_x", Constant(0f))
            f.setArg("view_y", Constant(0f))
            f.setArg("view_angle", Constant(0f))

            f.setArg("count", 1)

            f.setArg("intensity", 50.0)
            f.setArg("reflectivity", 35.0)
            return f
        }

        val TAG = Mandelbrot3DGL::class.java.toString()
    }
}
