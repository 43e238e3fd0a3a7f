/*
 * Defines a GPU ripple distortion that runs the distort_ripples shader program through the
 * ImageGeomTransformGL base. The companion create factory stores the source filter, the model
 * scale and offset, and the ripple settings as named args. At render time completeProgram reads
 * three of those args back, falling back to defaults, and binds each as a one-float uniform. A
 * single uid, generated once for the class, names the program for every instance.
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
import java.util.HashMap

class RipplesGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "distort_ripples"

    /**
     * Ignores args: every instance returns the same class-wide uid, whatever its settings.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = RipplesGL.uid

    override fun isIntensityBlendable(): Boolean = true

    override fun supplyInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val dampening = getFloat("dampening", args, 0f)
        val intensity = getFloat("intensity", args, getDefaultIntensity())
        val count = getFloat("count", args, 20f)

        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, count: Float, intensity: Float, dampening: Float): Filter {
            val filter = RipplesGL()
            filter.setArg("source", source)
            // count is stored as the given Float, while the other settings are wrapped in
            // Constant.
            filter.setArg("count", count)
            filter.setArg("model_scale", Constant(scale))
            filter.setArg("model_x", Constant(tx))
            filter.setArg("model_y", Constant(ty))
            filter.setArg("intensity", Constant(intensity))
            filter.setArg("dampening", Constant(dampening))
            return filter
        }

        /**
         * Generated once when the companion is first initialized, and shared by all instances.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = RipplesGL::class.java.toString()
    }

    override fun copy(): Filter {
        val copyOf = RipplesGL()
        // The class has no fields of its own, so copyChildren is the only state carried into the
        // copy.
        copyChildren(copyOf)
        return copyOf
    }

    override fun getName(): String {
        return "ripples_gl"
    }
}
