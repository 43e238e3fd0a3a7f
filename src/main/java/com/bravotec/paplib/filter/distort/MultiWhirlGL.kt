/*
 * Configures the GPU multi-whirl distortion. completeProgram gathers balance, radius variability,
 * variability, intensity and perturbation, and sends them as float uniforms to the
 * "distort_multiwhirl" shader. Unlike the other filters in this package, it does not override
 * supplyInverseModelTransform, so the base class's choice applies. The three create overloads
 * chain: each longer one calls the next shorter one, then overwrites or adds arguments.
 */
package com.bravotec.paplib.filter.distort

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class MultiWhirlGL : ImageGeomTransformGL() {

    override fun getName(): String = "multiwhirl_gl"

    override fun copy(): Filter {
        val filter = MultiWhirlGL()
        copyChildren(filter)
        return filter
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // When absent, balance and radius variability fall back to defaultIntensity, not to 0. The
        // create helpers always set both, to 0 unless the seven-argument overload supplies values.
        val balance = getFloat("balance", args, this.defaultIntensity)
        val radiusVariability = getFloat("radius_variability", args, this.defaultIntensity)
        val regularity = getFloat("regularity", args, 100f)
        // An explicit variability takes precedence; otherwise it is 100 minus regularity, so
        // regularity 25 gives 75.
        val variability = getFloat("variability", args, 100f - regularity)
        val intensity = getFloat("intensity", args, this.defaultIntensity)
        val perturbation = getFloat("perturbation", args, 0f)

        program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, radiusVariability)
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, balance)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Perturbation", GLFrameBufferWorker.FLOAT1, perturbation)
    }

    override fun isIntensityBlendable(): Boolean = true

    override fun getProgramUid(args: HashMap<String, Value>): Long
            = uid

    override fun getProgramFileName(): String
        = "distort_multiwhirl"

    companion object {

        val TAG = MultiWhirlGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        fun create(source: Filter?, regularity: Float, intensity: Float, scale: Float): Filter {
            val pg = MultiWhirlGL()
            pg.setArg("source", source)
            pg.setArg("regularity", regularity)
            pg.setArg("intensity", intensity)
            // The model is placed at the origin with no rotation; only the scale comes from the
            // caller.
            pg.setArg("model_x", 0.0f)
            pg.setArg("model_y", 0.0f)
            pg.setArg("model_angle", 0.0f)
            pg.setArg("model_scale", scale)
            pg.setArg("balance", 0.0f)
            pg.setArg("radius_variability", 0.0f)
            return pg
        }

        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val pg = create(source, regularity, intensity, scale)
            pg.setArg("perturbation", perturbation)
            pg.setArg("count", 3)
            return pg
        }

        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float,
                   radiusVariability: Float, balance: Float): Filter {
            // The delegated create writes zeros for balance and radius variability, so these
            // setArg calls must come after it to replace them.
            val pg = create(source, regularity, intensity, scale, perturbation)
            pg.setArg("balance", balance)
            pg.setArg("radius_variability", radiusVariability)
            return pg
        }
    }
}
