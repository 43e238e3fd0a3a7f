/*
 * Configures a GPU distortion built from many deforming objects. completeProgram passes intensity,
 * count, random seed and variability as float uniforms to the "distort_multi" shader, each with a
 * fallback when the argument is absent. The companion's create sets placement, intensity and
 * count, fixes seed and variability at 0, and calls initLocusFields only after all arguments are
 * set.
 */
package com.bravotec.paplib.filter.distort

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

/**
 * Distort where multiple objects can be used to deform simultaneously.
 */
class MultiDistort : ImageGeomTransformGL() {

    override fun supplyInverseModelTransform(): Boolean = true

    override fun getName(): String = "distort_multi"

    override fun copy(): Filter {
        val filter = MultiDistort()
        copyChildren(filter)
        return filter
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val intensity = getFloat("intensity", args, this.defaultIntensity)

        // Without a "count" argument 20 objects are requested; seed and variability fall back to
        // 0.
        val countCircles = getFloat("count", args, 20f)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, countCircles)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, getFloat("variability", args, 0f))
    }

    override fun isIntensityBlendable(): Boolean
            = true

    /**
     * Returns the companion's id regardless of arguments.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long
            = uid

    override fun getProgramFileName(): String
        = "distort_multi"

    companion object {

        val TAG = MultiDistort::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, scale: Float, count: Float, intensity: Float): Filter {
            val pg = MultiDistort()
            pg.setArg("source", source)
            pg.setArg("count", count)
            // Unlike the other create helpers in this package, this one sets no model_angle.
            pg.setArg("model_scale", Constant(scale))
            pg.setArg("model_x", Constant(tx))
            pg.setArg("model_y", Constant(ty))
            pg.setArg("intensity", Constant(intensity))
            pg.setArg("random_seed", 0f)
            pg.setArg("variability", 0f)
            pg.initLocusFields()
            return pg
        }
    }
}
