/*
 * Configures the GPU flower distortion. completeProgram, called from the base transform pipeline,
 * reads dampening, regularity, intensity and count with fallbacks, and passes them to the
 * "distort_flower" shader as float uniforms. The companion's create builds an instance placed by
 * model_x, model_y and model_scale, with the angle fixed at 0.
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
 * GPU implementation of Flower.
 */
class FlowerGL : ImageGeomTransformGL() {

    override fun supplyInverseModelTransform(): Boolean = true

    override fun getName(): String = "flower_gl"

    override fun copy(): Filter {
        val filter = FlowerGL()
        copyChildren(filter)
        return filter
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val dampening = getFloat("dampening", args, 0f)
        val regularity = getFloat("regularity", args, 100f)
        val intensity = getFloat("intensity", args, this.defaultIntensity)
        // Without a "count" argument the shader is given 20 petals.
        val petalCount = getFloat("count", args, 20f)
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        // The shader receives variability as 100 minus regularity, so the regularity of 100 set by
        // create yields 0, and regularity 40 yields 60.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100f - regularity)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, petalCount)
    }

    override fun isIntensityBlendable(): Boolean = true

    override fun getProgramFileName(): String
        = "distort_flower"

    /**
     * Returns the same class-wide id for every instance, whatever the arguments.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = FlowerGL.uid

    companion object {

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, scale: Float, count: Float,
                   intensity: Float, dampening: Float): Filter {
            val pg = FlowerGL()
            pg.setArg("source", source)
            pg.setArg("count", count)
            // Scale, position, intensity and dampening are wrapped in Constant filters, while
            // count, angle and regularity are passed as raw floats.
            pg.setArg("model_scale", Constant(scale))
            pg.setArg("model_angle", 0f)
            pg.setArg("model_x", Constant(tx))
            pg.setArg("model_y", Constant(ty))
            pg.setArg("intensity", Constant(intensity))
            pg.setArg("dampening", Constant(dampening))
            pg.setArg("regularity", 100f)
            return pg
        }

        val TAG = FlowerGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()
    }
}
