/*
 * Configures a GPU filter that runs the glitch_per_color_streak program through the
 * ImageGeomTransformGL base. create sets only source, count and phase before calling
 * initLocusFields. At render time, thickness, color1 and color2 therefore rely on the fallbacks
 * given to the getters in completeProgram unless they are set elsewhere. completeProgram sends
 * count, thickness and phase as FLOAT1 uniforms and the two colours as FLOAT4 uniforms after
 * colorToFloat4.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class PerColorStreak() : ImageGeomTransformGL() {

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = PerColorStreak::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, count: Int, angle: Float): Filter {
            val streak = PerColorStreak()
            streak.setArg("source", source)
            // The Int count is wrapped in a Constant rather than set directly. completeProgram
            // reads it back with getFloat, with 2 as the fallback, so it reaches the shader as a
            // float.
            streak.setArg("count", Constant(count))
            // The caller's angle is stored under the phase key, which is what feeds u_Phase.
            streak.setArg("phase", angle)
            streak.initLocusFields()
            return streak
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 2.0f))
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 10.0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0.0f))
        val col1 = getInt("color1", args, 0xff000000.toInt())
        val col2 = getInt("color2", args, 0xffffffff.toInt())
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(col1))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(col2))
    }

    override fun getProgramFileName(): String = "glitch_per_color_streak"

    override fun copy(): Filter {
        val c = PerColorStreak()
        super.copyChildren(c)
        return c
    }

    override fun getName(): String = "glitch_per_color_streak"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun isIntensityBlendable(): Boolean = true
    override fun supplyInverseModelTransform() = true
}
