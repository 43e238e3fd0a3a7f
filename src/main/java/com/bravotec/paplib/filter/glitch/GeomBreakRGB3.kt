/*
 * Variant of the broken-geometry glitch that names the glitch_broken_geom_rgb3 shader program and
 * uploads six float uniforms and one integer uniform built from the argument map. Most values pass
 * through unchanged. Only balance is reshaped by a signed power curve and turned into a positive
 * multiplier before upload. The create factory sets every argument that completeProgram reads,
 * plus the transform arguments, before initLocusFields runs.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GeomBreakRGB3 : ImageGeomTransformGL() {
    override fun getProgramFileName(): String {
        return "glitch_broken_geom_rgb3"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
        outWidth: Float, outHeight: Float, evalContext: EvalContext
    ) {
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, getFloat("mode", args, 10f))
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, getFloat("regularity", args, 0f))
        // The key is upper case both here and in create, so the two must change together for the
        // stored 50.0 to reach u_Power.
        program.add("u_Power", GLFrameBufferWorker.FLOAT1, getFloat("POWER", args, 0f))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))

        val rawBalance = getFloat("balance", args, 0f)
        // signed power curve of the balance, used as an exponent of 2
        val expBalance = 1f * (if (rawBalance >= 0) 1f else -1f) * 0.1 * Math.pow(Math.abs(rawBalance).toDouble(), 1.2)
        // Two raised to that exponent is always positive: 1.585 gives about 3.0, -1.585 about
        // 0.33, and 0 exactly 1, so balances of equal size and opposite sign give reciprocal
        // values.
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, Math.pow(2.0, expBalance).toFloat())
    }

    override fun mirrorTexture(): Boolean {
        return false
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy = GeomBreakRGB3()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "glitch_broken_geom_rgb3"
    }

    companion object {
        /**
         * Generated once when the companion is initialised, and shared by every instance through
         * getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = GeomBreakRGB3::class.java.toString()

        @JvmStatic
        fun create(
            source: Filter, tx: Float,
            ty: Float, scale: Float, count: Int, mode: Float, balance: Float
        ): Filter {
            val broken = GeomBreakRGB3()
            broken.setArg("source", source)
            broken.setArg("intensity", 50f)
            broken.setArg("balance", balance)
            broken.setArg("model_x", tx)
            broken.setArg("model_y", ty)
            broken.setArg("model_scale", scale)
            broken.setArg("model_angle", 0f)
            broken.setArg("view_x", 0f)
            broken.setArg("view_y", 0f)
            broken.setArg("view_scale", 1f)
            broken.setArg("view_angle", 0f)
            broken.setArg("mode", mode)
            broken.setArg("random_seed", 0f)
            broken.setArg("count", count)
            broken.setArg("POWER", 50.0)
            broken.setArg("regularity", 100.0)
            broken.initLocusFields()
            return broken
        }
    }
}
