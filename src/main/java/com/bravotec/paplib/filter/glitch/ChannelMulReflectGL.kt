/*
 * Builds a per-pixel glitch filter for the "glitch_channel_mulreflect" shader program. It uses the
 * same eight args as the channel-multiply filter: mode, red, green, blue, brightness, saturation,
 * hue and intensity. create seeds all of them and calls initLocusFields, and completeProgram
 * uploads each one as a float uniform whose name is the arg name with a u_ prefix in camel case.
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

class ChannelMulReflectGL : ImagePerPixelTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = ChannelMulReflectGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, mode: Float): Filter {
            val f = ChannelMulReflectGL()
            f.setArg("source", source)
            f.setArg("mode", mode)
            // The starting values are 100 for intensity and 10 for every factor, while
            // completeProgram's getFloat fallbacks are 10 for mode and 100 for each factor.
            f.setArg("intensity", 100f)
            f.setArg("red", 10f)
            f.setArg("green", 10f)
            f.setArg("blue", 10f)
            f.setArg("brightness", 10f)
            f.setArg("saturation", 10f)
            f.setArg("hue", 10f)
            f.initLocusFields()
            return f
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, getFloat("mode", args, 10f))
        program.add("u_Red", GLFrameBufferWorker.FLOAT1, getFloat("red", args, 100f))
        program.add("u_Blue", GLFrameBufferWorker.FLOAT1, getFloat("blue", args, 100f))
        program.add("u_Green", GLFrameBufferWorker.FLOAT1, getFloat("green", args, 100f))
        program.add("u_Brightness", GLFrameBufferWorker.FLOAT1, getFloat("brightness", args, 100f))
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 100f))
        program.add("u_Hue", GLFrameBufferWorker.FLOAT1, getFloat("hue", args, 100f))
        // Only intensity uses the inherited defaultIntensity as its fallback; every other uniform
        // has a literal fallback.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
    }

    override fun getProgramFileName(): String {
        return "glitch_channel_mulreflect"
    }

    override fun copy(): Filter {
        val copy = ChannelMulReflectGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "glitch_channel_mulreflect"
    }

    /**
     * The uid is generated once for the class, so every instance and every args map yield the same
     * value.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }
}
