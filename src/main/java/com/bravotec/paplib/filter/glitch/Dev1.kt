/*
 * Sets up a shader pass over a source filter with only two uniforms, intensity and phase, each
 * falling back to 0 when its key is missing. The class applies the inverse model transform. create
 * takes the intensity from the caller, fixes phase at 0 and calls initLocusFields. Unlike the
 * other factories, it sets no model position, angle or scale.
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

class Dev1 : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, Filter.getFloat("phase", args, 0f))
    }

    override fun getProgramFileName() = "glitch_dev1"

    override fun copy(): Filter {
        val r = Dev1()
        copyChildren(r)
        return r
    }

    override fun getName() = "glitch_dev1"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun doInverseModelTransform() = true

    override fun isIntensityBlendable() = true

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = Dev1::class.java.toString()
        @JvmStatic
        fun create(source : Filter, intensity: Float) : Filter {
            val r = Dev1()
            r.setArg("source", source)
            r.setArg("intensity", intensity)
            // Phase starts at 0. Any other value has to be written to the argument after create
            // returns.
            r.setArg("phase", 0f)
            r.initLocusFields()
            return r
        }
    }
}
