/*
 * Configures the glitch_radial_interpolate_broken GL filter with the same phase, thickness and
 * count uniforms as RadialInterpolate, but no length uniform. It also asks for the inverse model
 * transform to be supplied and applied. Its create factory places the model at zero offset and
 * angle with the given scale.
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

class RadialInterpolateBroken : ImageGeomTransformGL() {
    override fun copy(): Filter {
        val filter = RadialInterpolateBroken()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return "glitch_radial_interpolate_broken"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "glitch_radial_interpolate_broken"
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // π is added to the stored phase, and create stores π, so a fresh filter uploads 2π, about
        // 6.28.
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0f) + Math.PI)
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 50f))
        // Count goes up as a float, so a fractional value from create reaches the shader as it is.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 1f))
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }


    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = RadialInterpolateBroken::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, count: Float, scale: Float): Filter {
            val filter = RadialInterpolateBroken()
            filter.setArg("source", source)
            // Thickness is 100 here, against the fallback of 50 in completeProgram.
            filter.setArg("thickness", 100f)
            filter.setArg("count", count)
            // Math.PI is a Double, so this call passes a Double rather than a Float.
            filter.setArg("phase", Math.PI)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", scale)
            filter.setArg("model_angle", 0f)
            return filter
        }
    }
}
