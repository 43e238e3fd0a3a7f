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
 * 3D mounted image with a background
 */
class Background3DGL : ImageGeomTransformGL() {

    public override fun getName() = "background_3d"

    public override fun getProgramFileName() = "perspective_background"

    override fun isIntensityBlendable(): Boolean = true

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
            // Translation is applied before the rotations, so the rotations happen about the
            // model's origin before it is pushed back by model_scale.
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

        val bkgMode = Filter.getString("background_mode", args, Constants.DOUBLE_PLANE)
        // DOUBLE_PLANE maps to 1 and BOX_MAP to 2. Any other string, including an unrecognised
        // one, becomes 0. A missing argument counts as DOUBLE_PLANE.
        val bkgShaderMode = if (bkgMode == Constants.DOUBLE_PLANE) 1 else if (bkgMode == Constants.BOX_MAP) 2 else 0
        program.add("u_BackgroundMode", GLFrameBufferWorker.INT1, bkgShaderMode)
        // A missing color1 defaults to fully transparent black.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color1", args, Color.argb(0, 0, 0, 0))))
    }

    /**
     * The same class-wide uid is returned for any args, so all instances report one program
     * identity.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun supplyInverseModelTransform(): Boolean = true

    override fun copy(): Filter {
        val c = Background3DGL()
        copyChildren(c)
        return c
    }

    companion object {

        internal var uid = GLUtilities.generateUid()

        val TAG = Background3DGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, mode: String, rx: Float, ry: Float, scale: Float): Filter {
            val background3d = Background3DGL() as Filter
            background3d.setArg("source", source)
            // The mode is stored as a plain string, not a Constant; it is compared against the
            // Constants values in completeProgram.
            background3d.setArg("background_mode", mode)

            // base model position as the 'model' transform; the 'view' transform is set separately
            background3d.setArg("model_scale", Constant(1f))
            background3d.setArg("rotation_x", Constant(rx))
            background3d.setArg("rotation_y", Constant(ry))
            background3d.setArg("rotation_z", Constant(0f))
            background3d.setArg("model_x", Constant(0f))
            background3d.setArg("model_y", Constant(0f))
            background3d.setArg("view_scale", Constant(scale))
            background3d.setArg("view_x", Constant(0f))
            background3d.setArg("view_y", Constant(0f))
            background3d.setArg("view_angle", Constant(0f))

            background3d.setArg("count", 1)
            // Half-transparent black (alpha 128), unlike the fully transparent fallback used when
            // color1 is absent.
            background3d.setArg("color1", Color.argb(128, 0, 0, 0))
            return background3d
        }
    }
}
