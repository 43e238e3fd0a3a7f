/*
 * Builds an OpenGL spiral distortion of a source bitmap that runs the program file
 * "distort_spiral4". The companion create methods store the source, model placement and effect
 * values as named args. completeProgram reads these back from the evaluated map, with defaults for
 * absent keys, and passes them on as uniforms and a 3x3 texture matrix. It also passes a shadows
 * value, which no create method sets. Every instance shares one program uid.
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

class Spiral4GL : ImageGeomTransformGL() {
    override fun getName(): String
        = "spiral4_gl"

    public override fun isIntensityBlendable(): Boolean
        = true

    public override fun getProgramFileName(): String
        = "distort_spiral4"

    /**
     * Independent of args, so every Spiral4GL instance shares the same program.
     */
    public override fun getProgramUid(args: HashMap<String, Value>): Long {
        return Spiral4GL.uid
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    public override fun copy(): Filter {
        val out: Filter = Spiral4GL()
        copyChildren(out)
        return out
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram , args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Missing keys become 0 for distortion and count, defaultIntensity for intensity, and
        // false for mirror.
        val distortion: Float = Filter.getFloat("distortion", args, 0f)
        val count: Float = Filter.getFloat("count", args, 0f)
        val intensity: Float = Filter.getFloat("intensity", args, defaultIntensity)
        // Passed as an INT1 uniform, so the boolean is encoded as 1 or 0.
        val mirror: Int = if (Filter.getBoolean("mirror", args, false)) 1 else 0
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Mirror", GLFrameBufferWorker.INT1, mirror)
        val source: Bitmap = Filter.getBitmap("source", args)
        // Float division gives a fractional aspect: a 1000x500 source yields 2.0, and a 640x480
        // one about 1.33.
        val sourceAspect: Float = source.width / source.height.toFloat()
        val tex_x: Float = Filter.getFloat("tex_x", args, 0f)
        val tex_y: Float = Filter.getFloat("tex_y", args, 0f)
        val tex_scale: Float = Filter.getFloat("tex_scale", args, 1f)
        val tex_angle: Float = Filter.getFloat("tex_angle", args, 0f)
        // The x offset is fixed at 0 instead of tex_x, and tex_x is forwarded as u_Phase below.
        // The matrix therefore depends on the two aspects plus tex_y, tex_scale and tex_angle.
        val texMatrix: FloatArray = ImageTransformGL.getFitTransform(sourceAspect, outWidth / outHeight, 0f, tex_y, tex_scale, tex_angle).array
        program.add("u_Tex0Transform", GLFrameBufferWorker.MATRIX3, texMatrix)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, tex_x)
        // Neither create method sets shadows, so filters built through them send 0 here.
        val shadows: Float = Filter.getFloat("shadows", args, 0f)
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, shadows)
    }

    companion object {
        val TAG: String = Spiral4GL::class.java.toString()
        /**
         * Generated once when the companion initialises, and shared by every instance.
         */
        internal var uid: Long = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, count: Float, mirror: Boolean): Filter {
            val out = Spiral4GL()
            out.setArg("source", source)
            out.setArg("model_scale", Constant(scale))
            out.setArg("model_angle", 0f)
            out.setArg("model_x", Constant(tx))
            out.setArg("model_y", Constant(ty))
            // One value sets both tex_scale and aspect_ratio, so both start at 1.
            val transformScale = 1f
            out.setArg("tex_scale", transformScale)
            out.setArg("tex_angle", 0f)
            out.setArg("tex_x", 0f)
            out.setArg("tex_y", 0f)
            out.setArg("intensity", Constant(intensity))
            out.setArg("count", count)
            out.setArg("distortion", Constant(0f))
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
