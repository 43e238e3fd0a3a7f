package com.bravotec.paplib.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.constants.Constants
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

/**
 * 3D Rolling image cube
 */
class CubeGL : ImageGeomTransformGL() {

    public override fun getName() = "perspective_cube_gl"

    override fun isIntensityBlendable(): Boolean = true

    public override fun getProgramFileName() = "perspective_cube"

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // create the model matrix and its inverse for perspective
        run {
            val modelX = Filter.getFloat("model_x", args, 0f)
            val modelY = Filter.getFloat("model_y", args, 0f)
            val rotX = Filter.getFloat("rotation_x", args, 0f)
            val rotY = Filter.getFloat("rotation_y", args, 0f)
            val scale = Filter.getFloat("model_scale", args, 1f)
            val angle = Filter.getFloat("model_angle", args, 0f)
            val model = Matrix4f()
            // Vertices are rotated about their own origin and then moved to depth -model_scale,
            // because translate and rotate post-multiply.
            model.translate(modelX, modelY, -scale)
            // Each unit of rotation_x is 60 degrees about the y axis; rotation_y turns about the x
            // axis with its sign flipped.
            model.rotate(rotX * 60f, 0f, 1f, 0f)
            model.rotate(-rotY * 60f, 1f, 0f, 0f)
            val model2 = Matrix4f(model.array)
            model2.inverse()
            program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, model.array)
            if (supplyInverseModelTransform()) {
                program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, model2.array)
            }
        }

        // A missing count is sent as 0; create() sets 1.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, Filter.getFloat("count", args, 0f))
        val intensity = Filter.getFloat("intensity", args, 0f)
        // The value is inverted and doubled: intensity 0 sends 100, the create() default of 10
        // sends 80, and 50 sends 0. Values above 50 go negative.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, 100f - 2 * intensity)
        val reflectivity = Filter.getFloat("reflectivity", args, 0f)
        // The same mapping as intensity: the create() default of 35 sends 30.
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, 100f - 2 * reflectivity)

        val bkgMode = Filter.getString("background_mode", args, Constants.DOUBLE_PLANE)
        // DOUBLE_PLANE maps to 1 and BOX_MAP to 2. Any other string becomes 0. A missing argument
        // counts as DOUBLE_PLANE.
        val bkgShaderMode = if (bkgMode == Constants.DOUBLE_PLANE) 1 else if (bkgMode == Constants.BOX_MAP) 2 else 0
        program.add("u_BackgroundMode", GLFrameBufferWorker.INT1, bkgShaderMode)
        // Each colour falls back to gray when its argument is absent. create() sets color4 to
        // black, so the glow is black unless the caller overrides it.
        program.add("u_ObjectColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color3", args, Color.GRAY)))
        program.add("u_GlowColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color4", args, Color.GRAY)))
        program.add("u_BkgColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color5", args, Color.GRAY)))
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun supplyInverseModelTransform(): Boolean = true

    override fun copy(): Filter {
        val c = CubeGL()
        copyChildren(c)
        return c
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG = CubeGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float): Filter {
            val out = CubeGL() as Filter
            out.setArg("source", source)
            // The background mode is fixed to DOUBLE_PLANE here; the caller cannot choose it
            // through create().
            out.setArg("background_mode", Constants.DOUBLE_PLANE)
            // base model position as the 'model' transform; the 'view' transform is set separately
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

            out.setArg("count", 1)
            out.setArg("intensity", 10.0)
            out.setArg("reflectivity", 35.0)
            out.setArg("color3", Color.GRAY)
            out.setArg("color4", Color.BLACK)
            out.setArg("color5", Color.GRAY)
            return out
        }
    }
}
