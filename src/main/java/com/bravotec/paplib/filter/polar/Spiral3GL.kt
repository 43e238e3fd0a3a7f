/*
 * Prepares an OpenGL spiral distortion of a source bitmap through the program file
 * "distort_spiral3". The companion create methods put the source, placement and effect values into
 * named args. completeProgram then reads them from the evaluated map, substituting defaults for
 * missing keys, and adds them to the program as uniforms and a 3x3 texture matrix. This class uses
 * distortion where the first two spirals use dampening. Every instance shares one program uid.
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

class Spiral3GL : ImageGeomTransformGL() {
    override fun getName(): String
        = "spiral3_gl"

    public override fun isIntensityBlendable(): Boolean
        = true

    public override fun getProgramFileName(): String
        = "distort_spiral3"

    /**
     * args plays no part, so all instances resolve to the one program uid.
     */
    public override fun getProgramUid(args: HashMap<String, Value>): Long {
        return Spiral3GL.uid
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    public override fun copy(): Filter {
        val out: Filter = Spiral3GL()
        copyChildren(out)
        return out
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram , args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Defaults for absent keys are 0 for distortion and count, defaultIntensity for intensity,
        // and false for mirror.
        val distortion: Float = Filter.getFloat("distortion", args, 0f)
        val count: Float = Filter.getFloat("count", args, 0f)
        val intensity: Float = Filter.getFloat("intensity", args, defaultIntensity)
        // The mirror flag becomes 1 or 0 because it is passed as an INT1 uniform.
        val mirror: Int = if (Filter.getBoolean("mirror", args, false)) 1 else 0
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Mirror", GLFrameBufferWorker.INT1, mirror)
        val source: Bitmap = Filter.getBitmap("source", args)
        // The Float conversion avoids integer division: a 1080x1920 portrait source gives 0.5625,
        // not 0.
        val sourceAspect: Float = source.width / source.height.toFloat()
        val tex_x: Float = Filter.getFloat("tex_x", args, 0f)
        val tex_y: Float = Filter.getFloat("tex_y", args, 0f)
        val tex_scale: Float = Filter.getFloat("tex_scale", args, 1f)
        val tex_angle: Float = Filter.getFloat("tex_angle", args, 0f)
        // The x offset here is held at 0. tex_x is sent separately as u_Phase below, so only
        // tex_y, tex_scale and tex_angle shape this matrix.
        val texMatrix: FloatArray = ImageTransformGL.getFitTransform(sourceAspect, outWidth / outHeight, 0f, tex_y, tex_scale, tex_angle).array
        program.add("u_Tex0Transform", GLFrameBufferWorker.MATRIX3, texMatrix)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, tex_x)
    }

    companion object {
        val TAG: String = Spiral3GL::class.java.toString()
        /**
         * Set once at companion initialisation and shared by all Spiral3GL instances.
         */
        internal var uid: Long = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, count: Float, mirror: Boolean): Filter {
            val out = Spiral3GL()
            out.setArg("source", source)
            out.setArg("model_scale", Constant(scale))
            out.setArg("model_angle", 0f)
            out.setArg("model_x", Constant(tx))
            out.setArg("model_y", Constant(ty))
            // Feeds both tex_scale and aspect_ratio, which therefore both start at 1.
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
