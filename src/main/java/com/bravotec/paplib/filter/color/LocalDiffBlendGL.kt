/*
 * Configures the "combine_blend_localdiff" GL program, which mixes a first input with a second
 * one. Three weights are uploaded: blend1 as u_Kbase, blend2 as u_Krel and blend3 as u_Kabs.
 * Intensity, radius and phase are uploaded alongside them. As in the linear blend, a "source2"
 * bitmap is bound to texture unit 1 through an aspect-ratio fit transform. create sets every
 * argument completeProgram reads, plus identity placement values. A single companion uid keys the
 * program for every instance.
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
 * Local diff weighted blend of source and image
 *
 */
class LocalDiffBlendGL : ImageGeomTransformGL() {

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // The weight defaults are 1, 0 and 0. create fills them from k1, k2 and k3 in that order.
        val kbase = getFloat("blend1", args, 1f)
        program.add("u_Kbase", GLFrameBufferWorker.FLOAT1, kbase)
        val krel = getFloat("blend2", args, 0f)
        program.add("u_Krel", GLFrameBufferWorker.FLOAT1, krel)
        val kabs = getFloat("blend3", args, 0f)
        program.add("u_Kabs", GLFrameBufferWorker.FLOAT1, kabs)
        // Unlike the other arguments, intensity falls back to the inherited defaultIntensity
        // rather than a literal.
        val intensity = getFloat("intensity", args, defaultIntensity)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        val radius = getFloat("radius", args, 0f)
        program.add("u_Radius", GLFrameBufferWorker.FLOAT1, radius)
        // The "phase" argument is uploaded under the uniform name u_Angle.
        val angle = getFloat("phase", args, 0f)
        program.add("u_Angle", GLFrameBufferWorker.FLOAT1, angle)

        // Without a "source2" bitmap, texture unit 1 is left unbound by this method, and only the
        // six float uniforms are set.
        var source = getBitmap("source2", args, null)

        // second source is bound to texture unit 1, fitted to the output aspect ratio
        if (source != null) {
            // Example: a 1000x1000 second source gives inAR = 1. A 2000x1000 output gives outAR =
            // 2, and the fit transform is built from those two ratios with offset 0, scale 1 and
            // angle 0.
            val inAR = source.width.toFloat() / source.height.toFloat()
            val outAR = outWidth / outHeight
            val fit = ImageTransformGL.getFitTransform(inAR, outAR, 0f, 0f, 1f, 0f)
            program.addTexture(1, source, fit.array)
        }
    }

    override fun getProgramFileName(): String {
        return "combine_blend_localdiff";
    }

    /**
     * The key ignores args, so all weight, radius and phase values share one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return "local_diff_blend_gl"
    }

    override fun copy(): Filter {
        return LocalDiffBlendGL().also { out -> copyChildren(out) }
    }

    companion object {
        val TAG: String = LocalDiffBlendGL::class.java.toString()

        /**
         * Generated once per companion initialisation and shared by all LocalDiffBlendGL
         * instances.
         */
        internal var uid: Long = GLUtilities.generateUid()

        /**
         * Every argument completeProgram reads is set here, so a filter built this way never uses
         * the getFloat defaults, defaultIntensity included.
         */
        @JvmStatic
        fun create(
            source: Filter?,
            source2: Filter?,
            k1: Float,
            k2: Float,
            k3: Float,
            intensity: Float,
            radius: Float,
            phase: Float
        ): Filter {
            val filter = LocalDiffBlendGL()
            filter.setArg("source", source)
            filter.setArg("source2", source2)
            filter.setArg("intensity", intensity)
            filter.setArg("blend1", k1)
            filter.setArg("blend2", k2)
            filter.setArg("blend3", k3)
            filter.setArg("radius", radius)
            filter.setArg("phase", phase)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", 1f)
            filter.setArg("model_angle", 0f)
            return filter
        }
    }
}
