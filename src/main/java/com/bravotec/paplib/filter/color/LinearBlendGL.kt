/*
 * Configures the "combine_blend_linear" GL program, which weights a first input against a second
 * one. completeProgram uploads two blend weights plus hardness and vignetting as float uniforms.
 * When a bitmap exists for "source2", it binds that bitmap to texture unit 1, with a fit transform
 * that maps its aspect ratio onto the output's. create stores both sources, the weights and
 * identity placement arguments (offset 0, scale 1, angle 0); this class does not read the
 * placement arguments itself. All instances share one companion uid as the program key.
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
 * Linear weighted blend of two sources.
 *
 */
class LinearBlendGL : ImageGeomTransformGL() {

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // The defaults are blend1 = 1, blend2 = 0, hardness = 0 and vignetting = 0. The argument
        // keys differ from the uniform names: blend1 becomes u_K1 and blend2 becomes u_K2.
        val k1 = getFloat("blend1", args, 1f)
        program.add("u_K1", GLFrameBufferWorker.FLOAT1, k1)
        val k2 = getFloat("blend2", args, 0f)
        program.add("u_K2", GLFrameBufferWorker.FLOAT1, k2)
        val hardness = getFloat("hardness", args, 0f)
        program.add("u_Hardness", GLFrameBufferWorker.FLOAT1, hardness)
        val vignetting = getFloat("vignetting", args, 0f)
        program.add("u_Vignetting", GLFrameBufferWorker.FLOAT1, vignetting)

        // When no bitmap is available for "source2", no texture is added for unit 1, and only the
        // four uniforms above are set.
        var source = getBitmap("source2", args, null)

        // second source is bound to texture unit 1, fitted to the output aspect ratio
        if (source != null) {
            // Example: a 1920x1080 second source gives inAR = 1.778. A 1080x1920 output gives
            // outAR = 0.5625, and getFitTransform receives both ratios along with offset 0, scale
            // 1 and angle 0.
            val inAR = source.width.toFloat() / source.height.toFloat()
            val outAR = outWidth / outHeight
            val fit = ImageTransformGL.getFitTransform(inAR, outAR, 0f, 0f, 1f, 0f)
            program.addTexture(1, source, fit.array)
        }
    }

    override fun getProgramFileName(): String {
        return "combine_blend_linear";
    }

    /**
     * The key ignores args, so every weight combination shares one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return "linear_blend_gl"
    }

    override fun copy(): Filter {
        return LinearBlendGL().also { out -> copyChildren(out) }
    }

    companion object {
        val TAG: String = LinearBlendGL::class.java.toString()

        /**
         * Generated once per companion initialisation and shared by all LinearBlendGL instances.
         */
        internal var uid: Long = GLUtilities.generateUid()

        /**
         * Maps k1 and k2 to "blend1" and "blend2". It also sets every placement argument to its
         * identity value, so a fresh filter starts centred and unscaled.
         */
        @JvmStatic
        fun create(
            source: Filter?,
            source2: Filter?,
            k1: Float,
            k2: Float,
            vignetting: Float,
            hardness: Float
        ): Filter {
            val filter = LinearBlendGL()
            filter.setArg("source", source)
            filter.setArg("source2", source2)
            filter.setArg("blend1", k1)
            filter.setArg("blend2", k2)
            filter.setArg("vignetting", vignetting)
            filter.setArg("hardness", hardness)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", 1f)
            filter.setArg("model_angle", 0f)
            return filter
        }

        /**
         * A four-argument overload that delegates to the six-argument create.
         */
        @JvmStatic
        fun create(
            source: Filter?,
            source2: Filter?,
            k1: Float,
            k2: Float
        ): Filter {
            // no vignetting and no hardness
            return create(source, source2, k1, k2, 0f, 0f)
        }
    }
}
