/*
 * Configures a GL image filter with a source and halftone settings. create stores the arguments
 * under string keys, and completeProgram later reads those keys back with defaults and uploads
 * them as shader uniforms. All instances share one class-wide program uid, and copy rebuilds a
 * filter through copyChildren.
 */
package com.bravotec.paplib.filter.art

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class ColoredHalftoneDots : ImageGeomTransformGL() {
    companion object {

        val TAG = ColoredHalftoneDots::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(
            source: Filter,
            tx: Float,
            ty: Float,
            scale: Float,
            intensity: Float
        ): Filter {
            // Scale, offsets and dampening are wrapped in Constant, while angle, intensity,
            // regularity and count are stored as plain values. initLocusFields runs only after
            // every argument is set.
            val filter = ColoredHalftoneDots()
            filter.setArg("source", source)
            filter.setArg("model_scale", Constant(scale))
            filter.setArg("model_angle", 0f)
            filter.setArg("model_x", Constant(tx))
            filter.setArg("model_y", Constant(ty))
            filter.setArg("intensity", intensity)
            filter.setArg("dampening", Constant(0f))
            filter.setArg("regularity", 0f)
            filter.setArg("count", 0)
            filter.initLocusFields()
            return filter
        }

    }

    override fun getName(): String = "art_colored_haltone_dots"
    override fun getProgramFileName(): String = "art_colored_haltone_dots"
    override fun isIntensityBlendable(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        val dampening = Filter.getFloat("dampening", args, 0f)
        val regularity = Filter.getFloat("regularity", args, 100f)
        val intensity = Filter.getFloat("intensity", args, getDefaultIntensity())
        // Defaults apply only when a key is absent. A filter built by create carries count 0 and
        // regularity 0, not the fallbacks 10 and 100.
        val count = Filter.getInt("count", args, 10)

        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        // The shader gets variability rather than regularity: regularity 100 gives 0, and create's
        // regularity 0 gives 100.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100f - regularity)
        program.add("u_Count", GLFrameBufferWorker.INT1, count)
   }

    /**
     * The uid is generated once per class load and ignores args, so every argument set maps to the
     * same program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return Companion.uid
    }

    override fun supplyInverseModelTransform(): Boolean = true


    override fun copy(): Filter {
        val newFilter = ColoredHalftoneDots()
        copyChildren(newFilter)
        return newFilter
    }
}
