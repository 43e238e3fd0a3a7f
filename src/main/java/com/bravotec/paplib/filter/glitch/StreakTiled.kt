/*
 * Builds a tiled glitch-streak filter on top of the geometric transform handling of
 * ImageGeomTransformGL, rendered by the program that getProgramFileName names. create fills the
 * argument map with defaults plus the caller's balance, scale and regularity. It calls
 * initLocusFields last, after every argument is already set. When the filter is evaluated,
 * completeProgram reads the same keys back, each with its own fallback, and attaches them to the
 * program as uniforms.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import kotlin.jvm.JvmStatic

class StreakTiled: ImageGeomTransformGL() {

    companion object {

        val TAG = StreakTiled::class.java.toString()

        /**
         * Shared by all instances: getProgramUid returns it whatever the args, so every
         * StreakTiled reports one program id.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic fun create(
            source: Filter,
            balance: Float,
            scale: Float,
            regularity: Float): Filter {

            val f = StreakTiled()
            f.setArg("source", source)
            f.setArg("model_x", 0.0f)
            f.setArg("model_y", 0.0f)
            f.setArg("model_angle", 0.0f)
            f.setArg("model_scale", scale)
            f.setArg("count", 1)
            f.setArg("mode", 0)
            f.setArg("random_seed", 0.0f)
            f.setArg("regularity", regularity)
            f.setArg("balance", balance)
            // -0x1000000 is the same Int as 0xFF000000.toInt(), which is also the fallback
            // completeProgram uses for color1.
            f.setArg("color1", -0x1000000)
            f.initLocusFields()
            return f
        }
    }

    override fun isIntensityBlendable() = true
    override fun supplyInverseModelTransform() = true

    override fun getProgramFileName() = "glitch_tiled_streak"

    /**
     * Returns a fresh instance that copyChildren fills from this one, rather than one built with
     * create's defaults.
     */
    override fun copy(): Filter {
        with(StreakTiled()) {
            this@StreakTiled.copyChildren(this)
            return this
        }
    }

    override fun getName() = "glitch_tiled_streak"

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext) {

        program.add("u_Mode", GLFrameBufferWorker.INT1,
            Filter.getInt("mode", args, 0))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1,
            Filter.getFloat("random_seed", args, 0.0f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1,
            Filter.getFloat("regularity", args, 100.0f))
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(
            Filter.getInt("color1", args, 0xFF000000.toInt())))
        var thickness = Filter.getFloat("thickness", args, 0.0f)
        // Squares the user value and scales it down, so thickness 10 becomes 10 * 10 * 0.01 = 1.0.
        // create sets no thickness, so its filters fall back to 0 and send 0.
        thickness = thickness * thickness * 0.01f
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, thickness)
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1,
            Filter.getFloat("balance", args, 0.0f))
    }

    override fun getProgramUid(args: HashMap<String, Value>) = uid

}
