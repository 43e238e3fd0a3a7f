/*
 * Works like GridDisplace, but binds the glitch_grid_displace_overlapping shader program and keeps
 * its own program uid. The static create stores the source image, intensity, dispersion and model
 * transform as arguments. completeProgram turns those arguments into the u_Intensity, u_Seed and
 * u_Dispersion uniforms.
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

class GridDisplaceOverlapping : ImageGeomTransformGL() {
    override fun getName(): String
        = "glitch_grid_displace_overlapping"

    override fun getProgramFileName(): String
        = "glitch_grid_displace_overlapping"

    /**
     * The same uid is returned for every args map, so arguments never change the reported program
     * id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Intensity is passed to the shader squared and scaled down
        val intensNorm = getFloat("intensity", args, 0.0f)
        // Example: intensity 3 gives 3*3*0.01 = 0.09. With no intensity argument the value is 0,
        // and negative inputs give the same result as their positive counterparts.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensNorm * intensNorm * 0.01f)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0.0f))
        // When dispersion is absent, the inherited defaultIntensity is used instead.
        program.add("u_Dispersion", GLFrameBufferWorker.FLOAT1, getFloat("dispersion", args, defaultIntensity))
    }

    override fun copy(): Filter {
        val clone = GridDisplaceOverlapping()
        // The fresh instance is handed to copyChildren, which carries over state from this filter.
        copyChildren(clone)
        return clone
    }

    companion object {
        val TAG = GridDisplaceOverlapping::class.java.toString()

        /**
         * Set once per class load and shared by every GridDisplaceOverlapping.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, intensity: Float, dispersion: Float, scale: Float): Filter {
            val filter = GridDisplaceOverlapping()
            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("dispersion", dispersion)
            // The position is hardcoded to 1000,1000 at angle 0. Only scale is a parameter, and
            // random_seed starts at 0.
            filter.setArg("model_x", 1000f)
            filter.setArg("model_y", 1000f)
            filter.setArg("model_angle", 0.0f)
            filter.setArg("model_scale", scale)
            filter.setArg("random_seed", 0.0f)
            return filter
        }
    }
}
