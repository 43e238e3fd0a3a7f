/*
 * Wraps the glitch_hue_dependent_offset shader as a geometry-transform GL filter driven by
 * intensity and phase. create stores source, intensity and a zero phase as named arguments.
 * completeProgram later reads intensity and phase into float uniforms and defaults each to 0.
 * Unlike the angled-stripes filter, create sets no model_* arguments.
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

import kotlin.jvm.JvmStatic

class HueDependentOffsetGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {

        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0f))
    }


    override fun getProgramFileName(): String {
        return "glitch_hue_dependent_offset";
    }

    override fun doInverseModelTransform(): Boolean {
        return true;
    }

    override fun isIntensityBlendable(): Boolean {
        return true;
    }

    /**
     * Builds a fresh instance and hands it to copyChildren, so the copy gets the original's state
     * only through that call.
     */
    override fun copy(): Filter {
        val o = HueDependentOffsetGL()
        copyChildren(o)
        return o
    }

    override fun getName(): String {
        return "glitch_hue_dependent_offset";
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG : String = HueDependentOffsetGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity : Float): Filter {
            val f = HueDependentOffsetGL()
            f.setArg("source", source)
            f.setArg("intensity", intensity)
            f.setArg("phase", 0f)
            // initLocusFields runs only after all three arguments are set.
            f.initLocusFields()
            return f
        }
    }
}
