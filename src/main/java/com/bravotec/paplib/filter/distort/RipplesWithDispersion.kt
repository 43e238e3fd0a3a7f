/*
 * Defines a GPU ripple distortion that also passes a dispersion amount to its shader, running the
 * distort_ripples_dispersion program through ImageGeomTransformGL. It follows the plain ripple
 * filter. create stores the source, the model scale and offset, count, intensity, dampening and
 * dispersion as named args. completeProgram reads the four effect settings back with defaults and
 * binds each as a one-float uniform. The program uid is created once per class, so every instance
 * reports the same id whatever its args.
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

class RipplesWithDispersion : ImageGeomTransformGL() {
    override fun getProgramFileName(): String {
        return "distort_ripples_dispersion";
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // The uid does not vary with args, so all instances share it.
        return RipplesWithDispersion.uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val dampening = getFloat("dampening", args, 0f)
        val intensity = getFloat("intensity", args, getDefaultIntensity())
        // count defaults to 20 when no count arg is present; dampening defaults to 0.
        val count = getFloat("count", args, 20f)

        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)
        // Dispersion falls back to the default intensity, not to 0, so with no dispersion arg
        // u_Dispersion equals getDefaultIntensity().
        program.add("u_Dispersion", GLFrameBufferWorker.FLOAT1, getFloat("dispersion", args, getDefaultIntensity()))
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, count: Float, intensity: Float, dampening: Float, dispersion : Float): Filter {
            val filter = RipplesWithDispersion()
            filter.setArg("source", source)
            // count is stored as the given Float, while the other settings go in as Constant
            // values.
            filter.setArg("count", count)
            filter.setArg("model_scale", Constant(scale))
            filter.setArg("model_x", Constant(tx))
            filter.setArg("model_y", Constant(ty))
            filter.setArg("intensity", Constant(intensity))
            filter.setArg("dampening", Constant(dampening))
            filter.setArg("dispersion", Constant(dispersion))
            return filter
        }

        /**
         * Generated once when the companion is first initialized and returned by getProgramUid for
         * every instance.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = RipplesWithDispersion::class.java.toString()
    }

    override fun copy(): Filter {
        val copyOf = RipplesWithDispersion()
        copyChildren(copyOf)
        // The class has no fields, so copyChildren is the only state carried into the copy.
        return copyOf
    }

    override fun getName(): String {
        // This name matches the program file name, unlike the _gl names of the sibling filters.
        return "distort_ripples_dispersion"
    }
}
