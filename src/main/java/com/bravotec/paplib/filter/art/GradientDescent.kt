/*
 * Configures a GL filter with a source, an intensity and a phase. The last two reach its shader as
 * u_Intensity and u_Phase. create sets phase to 0, and completeProgram falls back to 0 for either
 * value when its key is absent. Every instance returns the same class-wide uid, and copy builds a
 * fresh instance filled by copyChildren.
 */
package com.bravotec.paplib.filter.art

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GradientDescent : ImageGeomTransformGL() {
    companion object {
        val TAG = GradientDescent::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, intensity: Float): Filter {
            val filter = GradientDescent()

            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("phase", 0f)

            return filter
        }
    }

    override fun doInverseModelTransform(): Boolean = true
    override fun getName(): String = "art_test"
    override fun getProgramFileName(): String = "art_test"
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // A filter with no intensity key renders with u_Intensity 0, not getDefaultIntensity.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0f))
    }

    override fun copy(): Filter {
        val newFactor = GradientDescent()
        copyChildren(newFactor)
        return newFactor
    }
}
