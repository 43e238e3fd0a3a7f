/*
 * Applies a GPU glitch that corrupts random polygons of a source image by passing filter arguments
 * to a shader program as uniforms. completeProgram reads each argument, falls back to a default
 * when it is absent, and adds it to the program. Every instance shares one program uid. The
 * companion's create builds a ready instance with fixed regularity, zero distortion and balance,
 * and an unshifted, unrotated model at the given scale.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext

import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

/**
 * Corrupt random polygons
 */
class BlockCorrupt3 : ImageGeomTransformGL() {

    override fun getName(): String {
        return "glitch_block_corrupt2c"
    }

    override fun getProgramFileName(): String {
        return "glitch_block_corrupt2c"
    }

    override fun copy(): Filter {
        val copy = BlockCorrupt3()
        copyChildren(copy)
        return copy
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        val distortion = getFloat("distortion", args, defaultIntensity)
        // Variability defaults to the inverse of regularity on a 0–100 scale: regularity 70 gives
        // 30, and with no regularity arg 100 gives 0. An explicit variability arg takes
        // precedence.
        val variability = getFloat("variability", args, 100f - getFloat("regularity", args, 100f))
        val intensity = getFloat("intensity", args, defaultIntensity)
        val perturbation = getFloat("perturbation", args, 0f)
        val lowres_color_bleed = getFloat("lowres_color_bleed", args, 0f)

        program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, 0f)

        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Perturbation", GLFrameBufferWorker.FLOAT1, perturbation)
        program.add("u_LowResColorBleed", GLFrameBufferWorker.FLOAT1, lowres_color_bleed)
        // The seed falls back to defaultIntensity when random_seed is absent, the same default
        // that distortion and intensity use.
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, defaultIntensity))

        // Count is the only integer uniform, and it defaults to 1.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
    }

    /**
     * Ignores args and returns the class-wide uid, so every argument set maps to the same program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun mirrorTexture(): Boolean {
        return false
    }

    companion object {
        val TAG = BlockCorrupt3::class.java.toString()
        /**
         * Generated once, when the companion object is initialised.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, count: Int, intensity: Float, scale: Float, seed: Float): Filter {
            val corrupt = BlockCorrupt3()
            corrupt.setArg("source", source)
            corrupt.setArg("count", count)
            // Regularity 100 makes the derived variability 0 unless a variability arg is set
            // later.
            corrupt.setArg("regularity", 100f)
            corrupt.setArg("intensity", intensity)
            corrupt.setArg("distortion", 0f)
            corrupt.setArg("model_x", 0f)
            corrupt.setArg("model_y", 0f)
            corrupt.setArg("model_angle", 0f)
            corrupt.setArg("model_scale", scale)

            corrupt.setArg("balance", 0f)
            corrupt.setArg("radius_variability", 0f)
            corrupt.setArg("lowres_color_bleed", 0f)
            corrupt.setArg("random_seed", seed)

            // Runs after every setArg call above.
            corrupt.initLocusFields()
            return corrupt
        }
    }
}
