/*
 * Sets up a GL distortion filter that draws with the distort_polar_inverse shader program. Unlike
 * the other two polar filters, it neither reads nor uploads a blend value, and its create takes no
 * blend parameter. completeProgram uploads dampening, intensity, the mirror flag, a texture fit
 * matrix built with zero horizontal offset, and tex_x as the phase. create also sets view_scale,
 * view_angle, view_x and view_y to identity values. The program uid comes from the companion
 * object and is shared by every instance.
 */
package com.bravotec.paplib.filter.polar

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

class PolarInverseGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float,
            outHeight: Float,
            evalContext: EvalContext
    ) {
        val dampening = Filter.getFloat("dampening", args, 0.0f)
        // Intensity defaults to the inherited defaultIntensity, and dampening defaults to 0.
        val intensity = Filter.getFloat("intensity", args, defaultIntensity)
        // Mirror becomes an int uniform: 1 when true, 0 when false or not given.
        val mirror = if (Filter.getBoolean("mirror", args, false)) 1 else 0

        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

        program.add("u_Mirror", GLFrameBufferWorker.INT1, mirror)

        //Complete gl program parameters for full body of filter

        val source = Filter.getBitmap("source", args)


        val iw = source.width.toFloat()
        val ih = source.height.toFloat()
        val lw = outWidth
        val lh = outHeight

        // These are the source and output aspect ratios passed to getFitTransform. For example,
        // 1000x500 gives 2.0 and 1080x1920 gives 0.5625. A zero height gives Infinity or NaN
        // rather than an exception.
        val frameRatio = iw / ih
        val layersRatio = lw / lh

        // These default to no offset, unit scale and zero angle.
        val tex_x = Filter.getFloat("tex_x", args, 0f)
        val tex_y = Filter.getFloat("tex_y", args, 0f)
        val tex_scale = Filter.getFloat("tex_scale", args, 1f)
        val tex_angle = Filter.getFloat("tex_angle", args, 0f)
        // tex_x drives the phase instead of the horizontal texture offset
        program.add("u_Tex0Transform", GLFrameBufferWorker.MATRIX3, ImageTransformGL.getFitTransform(frameRatio, layersRatio, 0f, tex_y, tex_scale, tex_angle).array)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, tex_x)
    }

    override fun getProgramFileName(): String {
        return "distort_polar_inverse"
    }

    /**
     * Returns a fresh PolarInverseGL after copyChildren has been run on it.
     */
    override fun copy(): Filter {
        val copy = PolarInverseGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "polar_inverse_gl"
    }

    /**
     * The uid is fixed per class, so args has no effect on it.
     */
    override fun getProgramUid(args: java.util.HashMap<String, Value>): Long {
        return uid;
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }


    companion object {
        val TAG: String = PolarInverseGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * The model angle and the whole texture transform start at identity values, and view
         * scale, angle and offsets start at 1, 0, 0 and 0. Dampening is 0, aspect ratio is 1 and
         * the phase, from tex_x, is 0.
         */
        @JvmStatic
        fun create(source: Filter,
                   tx: Float,
                   ty: Float,
                   scale: Float,
                   intensity: Float,
                   mirror: Boolean): Filter {
            val f = PolarInverseGL()
            f.setArg("source", source)
            f.setArg("model_scale", Constant(scale))
            f.setArg("model_angle", 0f)
            f.setArg("model_x", Constant(tx))
            f.setArg("model_y", Constant(ty))
            f.setArg("tex_scale", 1f)
            f.setArg("tex_angle", 0f)
            f.setArg("tex_x", 0f)
            f.setArg("tex_y", 0f)
            f.setArg("view_scale", 1f)
            f.setArg("view_angle", 0f)
            f.setArg("view_x", 0f)
            f.setArg("view_y", 0f)
            f.setArg("intensity", Constant(intensity))
            f.setArg("dampening", Constant(0f))
            f.setArg("aspect_ratio", Constant(1f))
            f.setArg("mirror", mirror)

            return f
        }
    }
}
