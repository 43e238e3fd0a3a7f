/*
 * Builds a per-pixel glitch filter for the "glitch_channel_swap" shader program, driven by only a
 * mode and an intensity. create stores the source, the given mode and an intensity of 100, then
 * calls initLocusFields. completeProgram adds both values as float uniforms whenever the program
 * is built.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class ChannelSwapGL : ImagePerPixelTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = ChannelSwapGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, mode: Float): Filter {
            val f = ChannelSwapGL()
            f.setArg("source", source)
            f.setArg("mode", mode)
            f.setArg("intensity", 100f)
            f.initLocusFields()
            return f
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Mode falls back to 0 and intensity to the inherited defaultIntensity.
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, getFloat("mode", args, 0f))
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
    }

    override fun getProgramFileName(): String {
        return "glitch_channel_swap"
    }

    override fun copy(): Filter {
        val copy = ChannelSwapGL()
        copyChildren(copy)
        return copy
    }

    /**
     * Unlike the other filters in this package, the name returned here differs from the shader
     * program file name.
     */
    override fun getName(): String {
        return "channel_swap_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Always the class-wide uid from the companion, independent of mode or intensity.
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }
}
