/*
 * Sets up a GPU shader pass that turns the mode, intensity and step arguments into the uniforms
 * u_Mode, u_Intensity and u_Delta. Intensity and step both go through powers-of-ten mappings,
 * while mode is only scaled. The base class gets the name, the shader file name and one program id
 * shared by every instance, and then calls completeProgram to fill in the uniforms. The create
 * factory builds an instance from a source filter with the default arguments.
 */
package com.bravotec.paplib.filter.statistical

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.math.pow

/**
 * Luminance gradient filter rendered by the "stat_lum_grad" GL program.
 */
class LumGradGL : ImageGeomTransformGL() {

    override fun getName(): String {
        return "stat_lum_grad"
    }

    override fun getProgramFileName(): String {
        return "stat_lum_grad"
    }

    /**
     * The uid is shared by all instances and ignores args, so differences in the arguments appear
     * only in the uniform values.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // With the default 5.4, u_Mode is 5.4*0.06 = 0.324; an argument of 0 gives 0.
        val mode = Filter.getFloat("mode", args, DEFAULT_MODE)
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, mode * 0.06f)
        // The default 29.4 gives 10^(1.176-2), which is about 0.15.
        val intensity = Filter.getFloat("intensity", args, DEFAULT_INTENSITY)
        // Intensity and step settings are mapped onto exponential scales
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, 10.0.pow((intensity * 0.04f - 2f).toDouble()).toFloat())
        // With the default step of 50 the exponent is 3-6 = -3, so u_Delta is 0.001;
        // DELTA_SCHEMA_6 gives about 0.002, and every 16.7 units multiplies the result by ten.
        val delta = Filter.getFloat("step", args, DEFAULT_DELTA)
        program.add("u_Delta", GLFrameBufferWorker.FLOAT1, 10.0.pow((delta * 0.06f - 6f).toDouble()).toFloat())
    }

    override fun copy(): Filter {
        val newFilter = LumGradGL()
        copyChildren(newFilter)
        return newFilter
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        val TAG: String = LumGradGL::class.java.toString()

        const val MODE_PARAMETER_DEFAULT = 0.0f
        const val DEFAULT_MODE = 5.4f

        const val DEFAULT_INTENSITY = 29.4f

        const val DEFAULT_DELTA = 50.0f
        const val DELTA_SCHEMA_6 = 55.02f

        internal var uid = GLUtilities.generateUid()

        /**
         * Here mode starts at DEFAULT_MODE 5.4, not at MODE_PARAMETER_DEFAULT, and initLocusFields
         * runs only after every argument is set.
         */
        @JvmStatic
        fun create(source: Filter?): Filter {
            val filter = LumGradGL()
            filter.setArg("source", source)
            filter.setArg("mode", DEFAULT_MODE)
            filter.setArg("intensity", DEFAULT_INTENSITY)
            filter.setArg("step", DEFAULT_DELTA)
            filter.initLocusFields()
            return filter
        }
    }
}
