/*
 * Configures the GPU linear ripples distortion. completeProgram converts the perspective argument
 * into a tangent factor and passes it to the "distort_linearripples" shader as a float uniform,
 * along with intensity and a variability derived from regularity. The companion's create sets
 * model position and scale, a zero angle and regularity 100.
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

class LinearRipplesGL : ImageGeomTransformGL() {

    override fun supplyInverseModelTransform(): Boolean = true

    override fun getName(): String
        = "linear_ripples_gl"

    override fun copy(): Filter {
        val linearRipplesGL = LinearRipplesGL()
        copyChildren(linearRipplesGL)
        return linearRipplesGL
    }

    /**
     * Returns the class-wide id created once in the companion, independent of args.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return LinearRipplesGL.uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val perspective = getFloat("perspective", args, 0f)
        // Angles below just over π/2 go through tan, so 0.785 gives about 1.0. At or above that
        // bound tan would grow without limit, so a fixed 100000 is used instead. Negative angles
        // give negative factors.
        val perspectiveFac: Number = if (perspective < 1.5707964f) Math.tan(perspective.toDouble()).toFloat() else 100000
        val regularity = getFloat("regularity", args, 100f)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, this.defaultIntensity))
        // Regularity 100 gives the shader a variability of 0.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100f - regularity)
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, perspectiveFac)
    }

    override fun isIntensityBlendable(): Boolean
            = true

    override fun getProgramFileName(): String = "distort_linearripples"

    companion object {

        val TAG = LinearRipplesGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, scale: Float, intensity: Float, perspective: Float): Filter {
            val pg = LinearRipplesGL()
            pg.setArg("source", source)
            pg.setArg("model_scale", Constant(scale))
            pg.setArg("model_angle", 0f)
            pg.setArg("model_x", Constant(tx))
            pg.setArg("model_y", Constant(ty))
            pg.setArg("perspective", perspective)
            pg.setArg("intensity", Constant(intensity))
            pg.setArg("regularity", 100f)
            return pg
        }
    }
}
