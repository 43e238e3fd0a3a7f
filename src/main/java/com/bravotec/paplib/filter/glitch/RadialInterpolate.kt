/*
 * Configures the glitch_radial_interpolate GL filter, passing phase, thickness, count and length
 * args to the shader as float uniforms. It asks for the inverse model transform to be both
 * supplied and applied. Its create factory sets a model placement with zero offset and angle, plus
 * the effect args.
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

class RadialInterpolate : ImageGeomTransformGL() {
    override fun copy(): Filter {
        val filter = RadialInterpolate()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return "glitch_radial_interpolate"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "glitch_radial_interpolate"
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Adds π to the stored phase before upload, so the phase 0 set by create reaches the
        // shader as about 3.14159.
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0f) + Math.PI)
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 50f))
        // Count is read and sent as a float, not an int, so fractional counts pass through as they
        // are.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 1f))
        program.add("u_Length", GLFrameBufferWorker.FLOAT1, getFloat("length", args, 1f))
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
        val TAG = RadialInterpolate::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, count: Float, scale: Float): Filter {
            val filter = RadialInterpolate()
            filter.setArg("source", source)
            // Sets thickness to 33, overriding the fallback of 50 that completeProgram would
            // otherwise use.
            filter.setArg("thickness", 33f)
            filter.setArg("count", count)
            filter.setArg("length", 1f)
            filter.setArg("phase", 0f)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            // The caller's scale is the only model arg that varies; offset and angle stay at 0.
            filter.setArg("model_scale", scale)
            filter.setArg("model_angle", 0f)
            return filter
        }
    }
}
