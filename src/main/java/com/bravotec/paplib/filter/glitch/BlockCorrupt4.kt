/*
 * Configures a GL block-corruption filter. completeProgram reads numeric arguments from the args
 * map and uploads them as shader uniforms. The companion factories build instances by storing
 * those arguments with setArg. The three create overloads chain, each wider one calling the next
 * narrower one and then adding or overwriting keys, so the narrowest overload sets every default.
 * All instances share one program uid held in the companion.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext

import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class BlockCorrupt4 : ImageGeomTransformGL() {

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        val distortion = getFloat("distortion", args, defaultIntensity)
        // An explicit "variability" argument takes precedence. Otherwise it is derived as 100
        // minus "regularity", so regularity 70 gives 30, and with neither key present the result
        // is 100 - 100 = 0.
        val variability = getFloat("variability", args, 100f - getFloat("regularity", args, 100f))
        val intensity = getFloat("intensity", args, defaultIntensity)
        val perturbation = getFloat("perturbation", args, 0f)
        val lowres_color_bleed = getFloat("lowres_color_bleed", args, 0f)

        program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, getFloat("radius_variability", args, 0f))
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Perturbation", GLFrameBufferWorker.FLOAT1, perturbation)
        program.add("u_LowResColorBleed", GLFrameBufferWorker.FLOAT1, lowres_color_bleed)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, defaultIntensity))
        // Count is the only uniform uploaded as an integer, and it falls back to 1 when no "count"
        // argument is present.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
    }

    override fun copy(): Filter {
        val ret = BlockCorrupt4()
        copyChildren(ret)
        return ret
    }

    /**
     * Every instance returns the same companion uid whatever args hold, so all instances map to
     * one program.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getName() = "glitch_block_corrupt2d"

    override fun getProgramFileName() = "glitch_block_corrupt2d"

    override fun isIntensityBlendable() = true

    override fun mirrorTexture() = false

    companion object {

        internal var uid = GLUtilities.generateUid()
        val TAG = BlockCorrupt4::class.java.toString()

        /**
         * This is the widest overload. It runs the six-argument create first, then overwrites the
         * balance 0 and radius_variability 0 stored by the base create with the supplied values.
         */
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val ret = create(source, count, regularity, intensity, scale, perturbation)
            ret.setArg("balance", balance)
            ret.setArg("radius_variability", radiusVariability)
            return ret
        }

        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val ret = create(source, count, regularity, intensity, scale)
            ret.setArg("perturbation", perturbation)
            ret.setArg("count", count)
            return ret
        }

        fun create(source: Filter?, count: Int, regularity: Float, intensity: Float, scale: Float): Filter {
            val ret = BlockCorrupt4()
            ret.setArg("source", source)
            ret.setArg("count", count)
            ret.setArg("regularity", regularity)
            ret.setArg("intensity", intensity)
            ret.setArg("distortion", 0f)
            ret.setArg("model_x", 0f)
            ret.setArg("model_y", 0f)
            ret.setArg("model_angle", 0f)
            ret.setArg("model_scale", scale)
            ret.setArg("balance", 0f)
            ret.setArg("radius_variability", 0f)
            ret.setArg("lowres_color_bleed", 0f)
            ret.setArg("random_seed", 0f)
            ret.initLocusFields()
            return ret
        }
    }
}
