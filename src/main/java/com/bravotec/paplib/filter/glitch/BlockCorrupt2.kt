/*
 * Configures the glitch_block_corrupt2b GL shader filter. It reads the same arguments and fills
 * the same uniforms as BlockCorrupt, but loads its own program file and keeps its own uid. Three
 * create overloads chain from eight to six to five arguments, with each longer form writing its
 * extra values after the shorter one returns. Unlike BlockCorrupt, it does not override
 * doInverseModelTransform, so it uses whatever ImageGeomTransformGL returns.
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

class BlockCorrupt2 : ImageGeomTransformGL() {
    override fun getName(): String {
        return "glitch_block_corrupt2b"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Missing distortion or intensity arguments fall back to the inherited defaultIntensity.
        val distortion = getFloat("distortion", args, defaultIntensity)
        // An explicit variability argument takes precedence. Otherwise the value is 100 minus
        // regularity: a regularity of 25 yields 75, and a missing regularity yields 0. The
        // factories store only regularity.
        val variability = getFloat("variability", args, 100f - getFloat("regularity", args, 100f))
        val intensity = getFloat("intensity", args, defaultIntensity)
        val perturbation = getFloat("perturbation", args, 0f)
        val lowResColorBleed = getFloat("lowres_color_bleed", args, 0f)
        program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, getFloat("radius_variability", args, 0.0f))
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Perturbation", GLFrameBufferWorker.FLOAT1, perturbation)
        program.add("u_LowResColorBleed", GLFrameBufferWorker.FLOAT1, lowResColorBleed)
        // create always stores random_seed as 0, so the defaultIntensity fallback only applies to
        // filters assembled without it.
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, defaultIntensity))
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
    }

    override fun getProgramFileName(): String {
        return "glitch_block_corrupt2b"
    }

    override fun copy(): Filter {
        val corrupt = BlockCorrupt2()
        copyChildren(corrupt)
        return corrupt
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        /**
         * Separate from BlockCorrupt.uid, so the two classes report different program ids even
         * though their uniforms match.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = BlockCorrupt2::class.java.toString()

        /**
         * The only overload that tolerates a null source.
         */
        fun create(source: Filter?, count: Int, regularity: Float, intensity: Float, scale: Float): Filter {
            val c = BlockCorrupt2()
            c.setArg("source", source)
            c.setArg("count", count)
            c.setArg("regularity", regularity)
            c.setArg("intensity", intensity)
            c.setArg("distortion", 0f)
            c.setArg("model_x", 0f)
            c.setArg("model_y", 0f)
            c.setArg("model_angle", 0f)
            c.setArg("model_scale", scale)
            c.setArg("balance", 0f)
            c.setArg("radius_variability", 0f)
            c.setArg("lowres_color_bleed", 0f)
            c.setArg("random_seed", 0f)
            // Runs after every base argument is stored. The longer overloads add their arguments
            // only after this call has returned.
            c.initLocusFields()
            return c
        }

        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val c = create(source, count, regularity, intensity, scale)
            c.setArg("perturbation", perturbation)
            c.setArg("count", count)
            return c
        }

        /**
         * balance and radius_variability overwrite the zeros that the base form stored.
         */
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val c = create(source, count, regularity, intensity, scale, perturbation)
            c.setArg("balance", balance)
            c.setArg("radius_variability", radiusVariability)
            return c
        }
    }
}
