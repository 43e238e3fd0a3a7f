/*
 * Builds a cell-rotation glitch filter for the "glitch_cell_rotation" shader program through three
 * chained create overloads. The seven-argument overload calls the five-argument one, which calls
 * the four-argument one. The innermost writes a starting value for every arg, and each outer
 * overload then overwrites or adds its own. completeProgram reads those args back when the program
 * is built, works out variability from regularity unless an explicit variability arg exists, and
 * adds seven float uniforms.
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

class CellsWithRotationGL : ImageGeomTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = CellsWithRotationGL::class.java.toString()

        /**
         * Balance and radius_variability overwrite the 0 values written by the innermost create,
         * so they have to be set after the inner call returns, as they are here.
         */
        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val f = create(source, regularity, intensity, scale, perturbation)
            f.setArg("balance", balance)
            f.setArg("radius_variability", radiusVariability)
            return f
        }

        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val f = create(source, regularity, intensity, scale)
            f.setArg("perturbation", perturbation)
            // count is fixed at 3 and is not read by completeProgram.
            f.setArg("count", 3)
            return f
        }

        /**
         * Starts every numeric arg at 0 except regularity, intensity and model_scale, which takes
         * the scale parameter. This is the only overload whose source parameter is nullable, and
         * unlike the factories in the neighbouring filters it does not call initLocusFields.
         */
        fun create(source: Filter?, regularity: Float, intensity: Float, scale: Float): Filter {
            val f = CellsWithRotationGL()
            f.setArg("source", source)
            f.setArg("regularity", regularity)
            f.setArg("intensity", intensity)
            f.setArg("distortion", 0f)
            f.setArg("model_x", 0f)
            f.setArg("model_y", 0f)
            f.setArg("model_angle", 0f)
            f.setArg("model_scale", scale)
            f.setArg("balance", 0f)
            f.setArg("radius_variability", 0f)
            f.setArg("lowres_color_bleed", 0f)
            f.setArg("random_seed", 0f)
            return f
        }
    }


    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // distortion and random_seed fall back to defaultIntensity rather than 0, although create
        // sets both to 0. No create overload sets "variability", so for filters built through
        // create the value is 100 minus regularity. For example, regularity 70 gives 30, and a
        // missing regularity falls back to 100 and gives 0.
        val distortion = getFloat("distortion", args, defaultIntensity)
        // explicit "variability" wins; otherwise derived from "regularity"
        val variability = getFloat("variability", args, 100f - getFloat("regularity", args, 100f))
        val intensity = getFloat("intensity", args, defaultIntensity)
        val perturbation = getFloat("perturbation", args, 0f)
        val lowresColorBleed = getFloat("lowres_color_bleed", args, 0f)
        val radiusVariability = getFloat("radius_variability", args, 0f)

        program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, radiusVariability)
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Perturbation", GLFrameBufferWorker.FLOAT1, perturbation)
        program.add("u_LowResColorBleed", GLFrameBufferWorker.FLOAT1, lowresColorBleed)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, defaultIntensity))
    }

    override fun getProgramFileName(): String {
        return "glitch_cell_rotation"
    }

    override fun copy(): Filter {
        val copy = CellsWithRotationGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "glitch_cell_rotation"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * This filter overrides supplyInverseModelTransform, where the other geometry filters in this
     * package override doInverseModelTransform.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

}
