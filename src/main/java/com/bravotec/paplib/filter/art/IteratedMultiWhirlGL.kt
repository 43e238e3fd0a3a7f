/*
 * Drives the "art_iterated_multiwhirl" GL program with a whirl count, balance, radius and general
 * variability, intensity, perturbation and a random seed, all read from named arguments in
 * completeProgram. The three create overloads form a chain: the eight-argument form calls the
 * six-argument form, which calls the five-argument base. Each step adds arguments to the result or
 * overwrites ones already there. The base sets balance, radius variability and seed to 0, and only
 * the eight-argument overload replaces balance and radius variability.
 */
package com.bravotec.paplib.filter.art

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class IteratedMultiWhirlGL : ImageGeomTransformGL() {

    override fun copy(): Filter {
        val result = IteratedMultiWhirlGL()
        copyChildren(result)
        return result
    }

    override fun getProgramFileName(): String {
        return "art_iterated_multiwhirl"
    }

    /**
     * Every instance and every argument set get the same companion uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String = "art_iterated_multiwhirl"

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // balance, radius_variability and intensity fall back to defaultIntensity from the base
        // class when they are not set.
        val balance = getFloat("balance", args, defaultIntensity)
        val radiusVariability = getFloat("radius_variability", args, defaultIntensity)
        // An explicit variability argument takes priority. Otherwise the value is 100 minus
        // regularity: regularity 70 gives 30, and a missing regularity gives 0.
        val variability = getFloat("variability", args, 100f - getFloat("regularity", args, 100f))
        val intensity = getFloat("intensity", args, defaultIntensity)
        val perturbation = getFloat("perturbation", args, 0f)

        program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, radiusVariability)
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, balance)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Perturbation", GLFrameBufferWorker.FLOAT1, perturbation)

        // Sent as an integer uniform. An absent count means 10.
        val count = getInt("count", args, 10)
        program.add("u_Count", GLFrameBufferWorker.INT1, count)

        // random_seed is sent as a float. The base create sets it to 0.
        val seed = getFloat("random_seed", args, 0f)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, seed)
    }

    override fun isIntensityBlendable(): Boolean
        = true

    companion object {

        internal var uid = GLUtilities.generateUid()

        val TAG = IteratedMultiWhirlGL::class.java.toString()

        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float,
                   perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            // This delegates to the six-argument create. Balance and radius_variability, which the
            // base create set to 0, are overwritten afterwards.
            val result = create(source, count, regularity, intensity, scale, perturbation)
            result.setArg("balance", balance)
            result.setArg("radius_variability", radiusVariability)
            return result
        }

        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float,
                   perturbation: Float): Filter {
            val result = create(source, count, regularity, intensity, scale)
            result.setArg("perturbation", perturbation)
            // the caller's count, as the base create set it
            result.setArg("count", count)
            return result
        }

        /**
         * The base factory sets source, count, regularity, intensity and the model transform (no
         * offset, no rotation, the caller's scale). Here source may be null, unlike in the two
         * longer overloads.
         */
        fun create(source: Filter?, count: Int, regularity: Float, intensity: Float, scale: Float): Filter {

            val result = IteratedMultiWhirlGL()
            result.setArg("source", source)
            result.setArg("count", count)
            result.setArg("regularity", regularity)
            result.setArg("intensity", intensity)

            result.setArg("model_x", 0f)
            result.setArg("model_y", 0f)
            result.setArg("model_angle", 0f)
            result.setArg("model_scale", scale)

            result.setArg("balance", 0f)
            result.setArg("radius_variability", 0f)

            result.setArg("random_seed", 0f)

            return result
        }
    }
}
