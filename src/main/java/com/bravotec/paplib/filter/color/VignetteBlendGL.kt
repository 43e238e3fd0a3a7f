/*
 * Sets up a two-input GPU blend for the "combine_blend_vignette" program. create stores both
 * sources, intensity, vignetting, hardness, and a model placement that uses the caller's scale.
 * completeProgram sends the three numbers as uniforms. When source2 has a bitmap, it also binds
 * that bitmap to texture unit 1, fitted to the output's aspect ratio. The program id comes from
 * the companion and is the same for every instance and every args map.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 *
 * Vignette blend of two sources: the source stays inside the vignette (placed by the model_* args),
 * source2 shows outside it, by intensity (0..100).
 *
 */
class VignetteBlendGL : ImageGeomTransformGL() {

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // The fallbacks, intensity 50, hardness 30 and vignetting 100, apply only when an arg is
        // missing; create always sets all three.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 50f))
        program.add("u_Hardness", GLFrameBufferWorker.FLOAT1, getFloat("hardness", args, 30f))
        program.add("u_Vignetting", GLFrameBufferWorker.FLOAT1, getFloat("vignetting", args, 100f))

        // second source is bound to texture unit 1, fitted to the output aspect ratio
        val source = getBitmap("source2", args, null)
        // With no source2 bitmap, nothing is bound to unit 1 and no transform is sent.
        if (source != null) {
            val inAR = source.width.toFloat() / source.height.toFloat()
            // For example, a 4000 x 3000 source2 gives 1.333 and a 1080 x 1920 output gives
            // 0.5625; getFitTransform maps one onto the other.
            val outAR = outWidth / outHeight
            val fit = ImageTransformGL.getFitTransform(inAR, outAR, 0f, 0f, 1f, 0f)
            program.addTexture(1, source, fit.array)
        }
    }

    override fun getProgramFileName(): String {
        return "combine_blend_vignette"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return "vignette_blend_gl"
    }

    override fun copy(): Filter {
        // also returns the new instance after copyChildren has filled it.
        return VignetteBlendGL().also { out -> copyChildren(out) }
    }

    companion object {
        val TAG: String = VignetteBlendGL::class.java.toString()

        internal var uid: Long = GLUtilities.generateUid()

        @JvmStatic
        fun create(
            source: Filter?,
            source2: Filter?,
            intensity: Float,
            vignetting: Float,
            hardness: Float,
            scale: Float
        ): Filter {
            val filter = VignetteBlendGL()
            filter.setArg("source", source)
            filter.setArg("source2", source2)
            filter.setArg("intensity", intensity)
            filter.setArg("vignetting", vignetting)
            filter.setArg("hardness", hardness)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", scale)
            filter.setArg("model_angle", 0f)
            return filter
        }
    }
}
