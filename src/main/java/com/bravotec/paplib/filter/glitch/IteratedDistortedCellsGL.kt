/*
 * Configures a GPU glitch filter that breaks the image into iterated, distorted cells. The
 * companion factories build an instance and fill its named arguments. completeProgram later reads
 * those arguments back and turns them into shader uniforms for the program named by
 * getProgramFileName. The factory overloads chain: each one calls the shorter overload and then
 * adds or overrides arguments. An argument that is missing at read time falls back to the default
 * given at that read in completeProgram.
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

class IteratedDistortedCellsGL: ImageGeomTransformGL() {
    companion object {
        val TAG = IteratedDistortedCellsGL::class.java.toString()
        /**
         * Shared by every instance; getProgramUid returns this same value whatever the arguments,
         * so all instances report one program id.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * Model position and angle start at zero, and only model_scale takes the caller's value.
         * Balance, radius variability, colour bleed and seed all start at 0. initLocusFields runs
         * only after every argument is set.
         */
        fun create(source: Filter?, count: Int, regularity: Float, intensity: Float, scale: Float): Filter {
            return IteratedDistortedCellsGL().apply {
                setArg("source", source)
                setArg("count", count)
                setArg("regularity", regularity)
                setArg("intensity", intensity)
                setArg("model_x", 0f)
                setArg("model_y", 0f)
                setArg("model_angle", 0f)
                setArg("model_scale", scale)
                setArg("balance", 0f)
                setArg("radius_variability", 0f)
                setArg("lowres_color_bleed", 0f)
                setArg("random_seed", 0f)
                initLocusFields()

            }
        }

        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            return create(source, count, regularity, intensity, scale).apply {
                setArg("perturbation", perturbation)
                setArg("count", count)
            }
        }

        /**
         * Builds on the six-argument overload, so perturbation and count are already set there
         * before balance and radius variability are applied.
         */
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float,
                      radiusVariability: Float, balance: Float): Filter {
                    return create(source, count, regularity, intensity, scale, perturbation).apply {
                        setArg("balance", balance)
                        setArg("radius_variability", radiusVariability)
                    }
        }
    }

    override fun getName() = "glitch_distorted_iterated_cells"

    override fun getProgramFileName() = "glitch_iterated_cells_by_distortion"

    override fun isIntensityBlendable() = true

    override fun supplyInverseModelTransform() = true

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // An explicit variability argument takes precedence; otherwise it is derived from
        // regularity. For example, regularity 70 gives 100 - 70 = 30, and a missing regularity
        // defaults to 100, giving 0.
        val variability = getFloat("variability", args, 100f - getFloat("regularity", args, 100f))
        val intensity = getFloat("intensity", args, defaultIntensity)
        val perturbation = getFloat("perturbation", args, 0f)
        val lowResColorBleed = getFloat("lowres_color_bleed", args, 0f)

        program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, getFloat("radius_variability", args, 0f))
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        // Intensity is squared and then scaled down, so 50 gives 50 * 50 * 0.001 = 2.5.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity * intensity * .001f)
        program.add("u_Perturbation", GLFrameBufferWorker.FLOAT1, perturbation)
        program.add("u_LowResColorBleed", GLFrameBufferWorker.FLOAT1, lowResColorBleed)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, defaultIntensity))
        // The factories store count as an Int and it is read back with getInt, defaulting to 1
        // when absent.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
    }

    /**
     * Builds a bare instance and hands it to copyChildren before returning it.
     */
    override fun copy(): Filter {
        val f = IteratedDistortedCellsGL()
        super.copyChildren(f)
        return f
    }
}
