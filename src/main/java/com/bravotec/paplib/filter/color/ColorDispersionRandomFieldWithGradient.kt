/*
 * Variant of the random-field color dispersion that can also bind a second bitmap, "source2", as
 * an extra texture. completeProgram always sets the intensity and seed uniforms. Only when source2
 * resolves to a bitmap does it compute a fit transform from that bitmap's aspect to the output's
 * and attach both on texture unit 1. create does not set source2, so it has to be set on the
 * returned filter for that texture to be bound.
 */
package com.bravotec.paplib.filter.color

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

class ColorDispersionRandomFieldWithGradient : ImageGeomTransformGL() {

    override fun getProgramFileName(): String
        = "color_dispersion_random_field_with_gradient"

    override fun getName(): String
        = "color_dispersion_random_field_with_gradient"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun supplyInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        // Null when source2 is absent; the texture step is then skipped and the shader gets only
        // the two float uniforms.
        val gradient = getBitmap("source2", args, null)
        gradient?.let {
            // The fit transform compares the bitmap's aspect with the output's. A 256x16 gradient
            // has aspect 16, while a 1080x1920 output has aspect 0.5625.
            val gradientAspect = it.width.toFloat() / it.height.toFloat()
            val texMatrix = ImageTransformGL.getFitTransform(
                gradientAspect,
                outWidth / outHeight, 0f, 0f, 1f, 0f
            )
            // The first argument is the texture unit; the gradient is attached there together with
            // the fit matrix's values.
            program.addTexture(1, it, texMatrix.array)
        }
    }

    override fun isIntensityBlendable(): Boolean = true;

    override fun copy(): Filter {
        val res = ColorDispersionRandomFieldWithGradient()
        copyChildren(res)
        return res
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, intensity: Float, scale: Float): Filter {
            // Sets the same arguments as ColorDispersionRandomField.create: model at 1000,1000,
            // angle 0, seed 0. It does not call initLocusFields or set source2.
            val res = ColorDispersionRandomFieldWithGradient()
            res.setArg("source", source)
            res.setArg("intensity", intensity)
            res.setArg("model_x", 1000f)
            res.setArg("model_y", 1000f)
            res.setArg("model_angle", 0f)
            res.setArg("model_scale", scale)
            res.setArg("random_seed", 0f)
            return res
        }

        val TAG = ColorDispersionRandomFieldWithGradient::class.java.toString()
        internal var uid = GLUtilities.generateUid()
    }
}
