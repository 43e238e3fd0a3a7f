/*
 * Configures a GL two-color block transition filter. completeProgram uploads intensity, dampening,
 * a variability derived from regularity, a seed and two RGBA colors as uniforms. The single create
 * factory stores the arguments those reads expect. The scale and angle passed to create go into
 * the model transform arguments, while translation and random_seed are fixed at 0.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext

import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class BlockTransition2Color : ImageGeomTransformGL() {

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, getFloat("dampening", args, 100f))
        // Regularity 100 (the fallback) yields variability 0; regularity 40 yields 60.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100.0 - getFloat("regularity", args, 100f))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        // Colors are stored as packed ints and converted by colorToFloat4 into a four-float
        // uniform. The fallback literal needs toInt() because 0xFF888888 exceeds the Int range and
        // is typed as Long in Kotlin.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, 0xFF888888.toInt())))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color2", args, 0xFF888888.toInt())))
    }

    override fun copy(): Filter {
        val ret = BlockTransition2Color()
        copyChildren(ret)
        return ret
    }

    /**
     * All instances share the companion uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun getName() = "glitch_2color_block_transition"

    override fun getProgramFileName() = "glitch_2color_block_transition"

    override fun isIntensityBlendable() = true

    companion object {

        internal var uid = GLUtilities.generateUid()
        val TAG = BlockTransition2Color::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, dampening: Float, regularity: Float, scale: Float, angle: Float, color1: Int, color2: Int): Filter? {
            val ret = BlockTransition2Color()
            ret.setArg("source", source)
            ret.setArg("intensity", intensity)
            ret.setArg("dampening", dampening)
            ret.setArg("regularity", regularity)
            ret.setArg("random_seed", 0f)
            ret.setArg("model_scale", scale)
            ret.setArg("model_x", 0f)
            ret.setArg("model_y", 0f)
            ret.setArg("model_angle", angle)
            ret.setArg("color1", color1)
            ret.setArg("color2", color2)
            return ret
        }
    }
}
