/*
 * Sets up a GL geometric-transform filter that drives the shader program named
 * glitch_grid_displace. create builds an instance and stores its source, strength, dispersion and
 * model-transform arguments. completeProgram later reads those arguments back and sets the
 * intensity, seed and dispersion uniforms on the program.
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

class GridDisplace : ImageGeomTransformGL() {
    override fun getName(): String = "glitch_grid_displace"

    override fun getProgramFileName(): String = "glitch_grid_displace"

    /**
     * Returns the companion's single uid whatever args holds, so every instance and every argument
     * set reports the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean = true

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Intensity is passed to the shader squared and scaled down
        val intensNorm = getFloat("intensity", args, 0.0f)
        // Example: intensity 5 gives 5*5*0.01 = 0.25, and a missing intensity gives 0. Squaring
        // drops the sign, so -5 and 5 produce the same uniform.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensNorm * intensNorm * 0.01f)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0.0f))
        // A missing dispersion falls back to the inherited defaultIntensity rather than to zero.
        program.add("u_Dispersion", GLFrameBufferWorker.FLOAT1, getFloat("dispersion", args, defaultIntensity))
    }

    override fun copy(): Filter {
        val clone = GridDisplace()
        copyChildren(clone)
        return clone
    }

    companion object {
        val TAG = GridDisplace::class.java.toString()

        /**
         * Generated once, when the companion is first loaded, and shared by all GridDisplace
         * instances.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, intensity: Float, dispersion: Float, scale: Float): Filter {
            val filter = GridDisplace()
            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("dispersion", dispersion)
            // The model position is fixed at 1000,1000 with no rotation. Only the scale comes from
            // the caller, and the seed starts at 0.
            filter.setArg("model_x", 1000f)
            filter.setArg("model_y", 1000f)
            filter.setArg("model_angle", 0.0f)
            filter.setArg("model_scale", scale)
            filter.setArg("random_seed", 0.0f)
            return filter
        }
    }
}
