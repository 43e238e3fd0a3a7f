/*
 * Builds a glitch filter that runs the "glitch_brightness_dependent_offset" shader program on one
 * source and feeds it two float uniforms. The create factory stores the source, the given
 * intensity and a phase of 0 as args, then calls initLocusFields. At render time completeProgram
 * reads intensity and phase back out of the args map and adds them to the program.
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

class BrightnessDependentOffsetGL : ImageGeomTransformGL() {
    companion object {
        /**
         * Generated once when the companion object is initialised, so every instance of this class
         * shares one program uid.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = BrightnessDependentOffsetGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            val f = BrightnessDependentOffsetGL()
            f.setArg("source", source)
            f.setArg("intensity", intensity)
            f.setArg("phase", 0.0f)
            f.initLocusFields()
            return f
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Both uniforms pass 0 as the fallback to getFloat, including phase, which create also
        // starts at 0.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0f))
    }

    override fun getProgramFileName(): String {
        return "glitch_brightness_dependent_offset"
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy = BrightnessDependentOffsetGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "glitch_brightness_dependent_offset"
    }

    /**
     * Ignores args and always returns the shared companion uid, so no argument value makes one
     * instance's program distinct from another's.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }
}
