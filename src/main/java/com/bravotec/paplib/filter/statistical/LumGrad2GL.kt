/*
 * Sets up a GPU shader pass that turns three filter arguments into shader uniforms: a scaled mode,
 * an intensity on a powers-of-ten scale, and a line width passed through as given. The instance
 * supplies its name, the shader file name and one shared program id to the base class, and fills
 * in the uniforms in completeProgram. The create factory builds a ready instance from a source
 * filter and the default arguments.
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

class LumGrad2GL : ImageGeomTransformGL() {

    override fun getName(): String {
        return "stat_lum_grad2"
    }

    override fun getProgramFileName(): String {
        return "stat_lum_grad2"
    }

    /**
     * Every instance returns the same companion uid whatever the arguments are, so the arguments
     * never pick a different compiled program; they only reach the shader as uniforms.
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
        // A missing mode falls back to DEFAULT_MODE and is then scaled by 0.06, so 0 gives u_Mode
        // 0 and MODE_BLUEPRINT 5.4 gives about 0.324.
        val mode = Filter.getFloat("mode", args, DEFAULT_MODE)
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, mode * 0.06f)
        // With the default 29.4 the exponent is 29.4*0.04-2 = -0.824, so u_Intensity is about
        // 0.15; each extra 25 units multiplies it by ten.
        val intensity = Filter.getFloat("intensity", args, DEFAULT_INTENSITY)
        // Intensity setting is mapped onto an exponential scale
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, 10.0.pow((intensity * 0.04f - 2f).toDouble()).toFloat())
        // The step argument is sent unscaled as u_LineWidth and defaults to 2.
        val step = Filter.getFloat("step", args, DEFAULT_LINE_WIDTH)
        program.add("u_LineWidth", GLFrameBufferWorker.FLOAT1, step)
    }

    /**
     * The new instance gets its state only through copyChildren.
     */
    override fun copy(): Filter {
        val newFilter = LumGrad2GL()
        copyChildren(newFilter)
        return newFilter
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        val TAG: String = LumGrad2GL::class.java.toString()

        const val DEFAULT_MODE = 0f
        const val MODE_BLUEPRINT = 5.4f

        const val DEFAULT_INTENSITY = 29.4f

        const val DEFAULT_LINE_WIDTH = 2f
        const val LINE_WIDTH_STRESS_MAP = 1.0f

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?): Filter {
            val filter = LumGrad2GL()
            filter.setArg("source", source)
            filter.setArg("mode", DEFAULT_MODE)
            filter.setArg("intensity", DEFAULT_INTENSITY)
            filter.setArg("step", DEFAULT_LINE_WIDTH)
            filter.initLocusFields()
            return filter
        }
    }
}
