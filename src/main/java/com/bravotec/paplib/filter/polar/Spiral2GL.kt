/*
 * Configures an OpenGL spiral distortion of a source bitmap, backed by the program file
 * "distort_spiral2". The companion create methods record the source, model placement and effect
 * values as named args. When completeProgram runs, it reads these back from the evaluated map and
 * falls back to defaults for absent keys. It then hands them to the program as uniforms and a 3x3
 * texture matrix. All instances share one program uid.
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

class Spiral2GL : ImageGeomTransformGL() {
    override fun getName(): String
        = "spiral2_gl"

    public override fun isIntensityBlendable(): Boolean
        = true

    public override fun getProgramFileName(): String
        = "distort_spiral2"

    /**
     * The args are ignored, so every Spiral2GL maps to the same program whatever its settings.
     */
    public override fun getProgramUid(args: HashMap<String, Value>): Long {
        return Spiral2GL.uid
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    public override fun copy(): Filter {
        val out: Filter = Spiral2GL()
        copyChildren(out)
        return out
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram , args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Absent keys default to 0 for dampening and count, the inherited defaultIntensity for
        // intensity, and false for mirror.
        val dampening: Float = Filter.getFloat("dampening", args, 0f)
        val count: Float = Filter.getFloat("count", args, 0f)
        val intensity: Float = Filter.getFloat("intensity", args, defaultIntensity)
        // The uniform is INT1, so the boolean is turned into 1 or 0.
        val mirror: Int = if (Filter.getBoolean("mirror", args, false)) 1 else 0
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Mirror", GLFrameBufferWorker.INT1, mirror)
        val source: Bitmap = Filter.getBitmap("source", args)
        // Converting height to Float makes this a fractional ratio: an 800x600 source gives about
        // 1.33.
        val sourceAspect: Float = source.width / source.height.toFloat()
        val tex_x: Float = Filter.getFloat("tex_x", args, 0f)
        val tex_y: Float = Filter.getFloat("tex_y", args, 0f)
        val tex_scale: Float = Filter.getFloat("tex_scale", args, 1f)
        val tex_angle: Float = Filter.getFloat("tex_angle", args, 0f)
        // The x argument is fixed at 0 and does not use tex_x, which is sent as u_Phase below.
        // Only tex_y, tex_scale and tex_angle move the texture.
        val texMatrix: FloatArray = ImageTransformGL.getFitTransform(sourceAspect, outWidth / outHeight, 0f, tex_y, tex_scale, tex_angle).array
        program.add("u_Tex0Transform", GLFrameBufferWorker.MATRIX3, texMatrix)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, tex_x)
    }

    companion object {
        val TAG: String = Spiral2GL::class.java.toString()
        /**
         * Created once, when the companion object initialises.
         */
        internal var uid: Long = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, count: Float, mirror: Boolean): Filter {
            val out = Spiral2GL()
            out.setArg("source", source)
            out.setArg("model_scale", Constant(scale))
            out.setArg("model_angle", 0f)
            out.setArg("model_x", Constant(tx))
            out.setArg("model_y", Constant(ty))
            // This single value sets both tex_scale and the aspect_ratio constant to 1.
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
