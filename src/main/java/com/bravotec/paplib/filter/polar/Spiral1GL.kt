/*
 * Sets up an OpenGL spiral distortion of a source bitmap, using the program file
 * "distort_spiral1". The companion create methods store the source, placement and effect settings
 * as named args. completeProgram later reads them from the evaluated map, using defaults for
 * absent keys, and passes them to the program as uniforms plus a 3x3 texture matrix. Every
 * instance reports the same program uid.
 */
package com.bravotec.paplib.filter.polar

import android.graphics.Bitmap
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class Spiral1GL : ImageGeomTransformGL() {
    override fun getName(): String = "spiral1_gl"

    public override fun isIntensityBlendable(): Boolean = true

    public override fun getProgramFileName(): String = "distort_spiral1"

    /**
     * Ignores args, so no argument value ever selects a different program.
     */
    public override fun getProgramUid(args: HashMap<String, Value>): Long {
        return Spiral1GL.uid
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    public override fun copy(): Filter {
        val out: Filter = Spiral1GL()
        copyChildren(out)
        return out
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram , args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Missing keys fall back to 0 for dampening and count, defaultIntensity for intensity, and
        // false for mirror.
        val dampening: Float = Filter.getFloat("dampening", args, 0f)
        val count: Float = Filter.getFloat("count", args, 0f)
        val intensity: Float = Filter.getFloat("intensity", args, defaultIntensity)
        // Sent as an INT1 uniform, so true becomes 1 and false becomes 0.
        val mirror: Int = if (Filter.getBoolean("mirror", args, false)) 1 else 0
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Mirror", GLFrameBufferWorker.INT1, mirror)
        val source: Bitmap = Filter.getBitmap("source", args)
        // Float division keeps the fraction: a 1920x1080 source gives about 1.78, not 1.
        val sourceAspect: Float = source.width / source.height.toFloat()
        val tex_x: Float = Filter.getFloat("tex_x", args, 0f)
        val tex_y: Float = Filter.getFloat("tex_y", args, 0f)
        val tex_scale: Float = Filter.getFloat("tex_scale", args, 1f)
        val tex_angle: Float = Filter.getFloat("tex_angle", args, 0f)
        // The x offset passed here is fixed at 0. tex_x is not used for placement and is sent as
        // u_Phase below. With the create defaults, the matrix only fits the source aspect to
        // outWidth / outHeight.
        val texMatrix: FloatArray = ImageTransformGL.getFitTransform(sourceAspect, outWidth / outHeight, 0f, tex_y, tex_scale, tex_angle).array
        program.add("u_Tex0Transform", GLFrameBufferWorker.MATRIX3, texMatrix)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, tex_x)
    }

    companion object {
        val TAG: String = Spiral1GL::class.java.toString()
        /**
         * Generated once when the companion initialises, and shared by all instances.
         */
        internal var uid: Long = GLUtilities.generateUid()
        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, count: Float, mirror: Boolean): Filter {
            val out = Spiral1GL()
            out.setArg("source", source)
            out.setArg("model_scale", Constant(scale))
            out.setArg("model_angle", 0f)
            out.setArg("model_x", Constant(tx))
            out.setArg("model_y", Constant(ty))
            // Used for both tex_scale and aspect_ratio, so both start at 1.
            val transformScale = 1f
            out.setArg("tex_scale", transformScale)
            out.setArg("tex_angle", 0f)
            out.setArg("tex_x", 0f)
            out.setArg("tex_y", 0f)
            out.setArg("intensity", Constant(intensity))
            out.setArg("count", count)
            out.setArg("dampening", Constant(0f))
            out.setArg("aspect_ratio", Constant(transformScale))
            out.setArg("mirror", mirror)
            return out
        }

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, angle: Float, intensity: Float, count: Float, mirror: Boolean): Filter {
            val out = create(source, tx, ty, scale, intensity, count, mirror)
            out.setArg("model_angle", angle)
            return out
        }
    }
}
