/*
 * Sets up a per-pixel GPU filter run by the "color_channel_desaturate" program. create stores the
 * source, intensity, three channel weights and a mode, and completeProgram passes them on as
 * uniforms. The weights go through unscaled, and the mode string is reduced to an integer flag.
 * The companion holds the mode names and the one program id shared by all instances.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 * Black and white by a channel mix: the grey level is red, green and blue weighted by the "red",
 * "green" and "blue" args (percent, may be negative). NORMALIZED divides by the weights' sum,
 * UNBOUND keeps the raw sum. intensity (0..100) mixes it over the input.
 */
class ChannelDesaturateGL : ImagePerPixelTransformGL() {
    override fun getName(): String {
        return "channel_desaturate_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "color_channel_desaturate"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy = ChannelDesaturateGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {
        // Intensity falls back to 100 when missing; the three channel weights fall back to 0.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 100f))
        program.add("u_Red", GLFrameBufferWorker.FLOAT1, Filter.getFloat("red", args, 0f))
        program.add("u_Green", GLFrameBufferWorker.FLOAT1, Filter.getFloat("green", args, 0f))
        program.add("u_Blue", GLFrameBufferWorker.FLOAT1, Filter.getFloat("blue", args, 0f))
        // Only an exact NORMALIZED gives 1. UNBOUND or any other string gives 0, and a missing
        // mode counts as NORMALIZED.
        program.add("u_Mode", GLFrameBufferWorker.INT1, if (NORMALIZED == Filter.getString("mode", args, NORMALIZED)) 1 else 0)
    }

    companion object {
        val TAG = ChannelDesaturateGL::class.java.toString()
        const val NORMALIZED = "NORMALIZED"
        const val UNBOUND = "UNBOUND"
        /**
         * One id for the whole class, returned by getProgramUid whatever the args.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, intensity: Float, red: Float, green: Float, blue: Float, mode: String): Filter {
            // create sets every arg that completeProgram reads, so no fallback applies to a filter
            // built here.
            val s = ChannelDesaturateGL()
            s.setArg("source", source)
            s.setArg("intensity", intensity)
            s.setArg("red", red)
            s.setArg("green", green)
            s.setArg("blue", blue)
            s.setArg("mode", mode)
            return s
        }
    }
}
