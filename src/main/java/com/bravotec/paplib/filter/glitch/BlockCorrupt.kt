/*
 * Configures the glitch_block_corrupt GL shader filter by turning its arguments into float and int
 * uniforms in completeProgram. Three create overloads chain together: the eight-argument form
 * calls the six-argument form, which calls the five-argument base form. Each longer form then
 * writes its extra values on top. The base form stores every argument completeProgram reads except
 * perturbation and variability, then calls initLocusFields. Variability is derived from regularity
 * whenever no variability argument is present.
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

class BlockCorrupt : ImageGeomTransformGL() {
    override fun getName(): String {
        return "glitch_block_corrupt"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // distortion and intensity fall back to the inherited defaultIntensity when missing.
        val distortion = getFloat("distortion", args, defaultIntensity)
        // With no variability argument the value becomes 100 minus regularity. A regularity of 70
        // gives 30, and a missing regularity gives 100 - 100 = 0. create stores only regularity,
        // so factory-built filters always take this path.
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
        // The seed also falls back to defaultIntensity, but create stores 0, so that fallback only
        // applies to filters built without the factory.
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, defaultIntensity))
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
    }

    override fun getProgramFileName(): String {
        return "glitch_block_corrupt"
    }

    override fun copy(): Filter {
        val corrupt = BlockCorrupt()
        copyChildren(corrupt)
        return corrupt
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = BlockCorrupt::class.java.toString()

        /**
         * Accepts a null source, while the two longer overloads require a non-null Filter.
         */
        fun create(source: Filter?, count: Int, regularity: Float, intensity: Float, scale: Float): Filter {
            val c = BlockCorrupt()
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
            c.initLocusFields()
            return c
        }

        /**
         * Builds the base filter first and then layers perturbation on top. count is written again
         * with the value the base form already stored.
         */
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val c = create(source, count, regularity, intensity, scale)
            c.setArg("perturbation", perturbation)
            c.setArg("count", count)
            return c
        }

        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val c = create(source, count, regularity, intensity, scale, perturbation)
            c.setArg("balance", balance)
            c.setArg("radius_variability", radiusVariability)
            return c
        }
    }
}
