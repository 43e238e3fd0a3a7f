/*
 * Sets up a shader pass over a source filter. It uploads count, mode, seed, regularity, a color,
 * balance and intensity as uniforms, each with its own fallback when the key is absent. create
 * writes every one of those keys plus a model placement in which only the scale comes from the
 * caller, then calls initLocusFields. A filter built by create therefore never reaches these
 * fallbacks. The class overrides isIntensityBlendable but not doInverseModelTransform or
 * mirrorTexture.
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
import java.util.HashMap

class DefectDichotomic : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Count is sent as an integer uniform with a fallback of 1, the same value create always
        // writes.
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 1))
        program.add("u_Mode", GLFrameBufferWorker.INT1, Filter.getInt("mode", args, 0))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("regularity", args, 100f))
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, Filter.getInt("color1", args, -0x1000000).colorToFloat4())
        // Balance falls back to 0 when absent; create passes the caller's value straight through.
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, Filter.getFloat("balance", args, 0f))
        // Intensity falls back to the inherited defaultIntensity rather than to a literal, so the
        // absent-key value depends on the base class.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, defaultIntensity))
    }

    override fun getProgramFileName() = "glitch_defect_dichotomic"

    override fun copy(): Filter {
        val r = DefectDichotomic()
        copyChildren(r)
        return r
    }

    override fun getName() = "glitch_defect_dichotomic"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun isIntensityBlendable() = true

    companion object {
        /**
         * This uid is shared by all instances, and getProgramUid returns it regardless of args.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = DefectDichotomic::class.java.toString()
        @JvmStatic
        fun create(source : Filter, intensity: Float, scale: Float, balance: Float, regularity: Float) : Filter {
            val dichotomic = DefectDichotomic()
            dichotomic.setArg("source", source)
            dichotomic.setArg("model_x", 0f)
            dichotomic.setArg("model_y", 0f)
            dichotomic.setArg("model_angle", 0f)
            dichotomic.setArg("model_scale", scale)
            dichotomic.setArg("count", 1)
            dichotomic.setArg("mode", 0)
            dichotomic.setArg("balance", balance)
            dichotomic.setArg("random_seed", 0f)
            dichotomic.setArg("regularity", regularity)
            dichotomic.setArg("intensity", intensity)
            dichotomic.setArg("color1", -0x1000000.toInt())
            dichotomic.initLocusFields()
            return dichotomic
        }
    }
}
