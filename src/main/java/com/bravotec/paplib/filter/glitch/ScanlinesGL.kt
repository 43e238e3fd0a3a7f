/*
 * Wraps a source filter in the glitch_scanlines GL program. create fills the arg map with fixed
 * scanline settings, the caller's intensity and an identity model transform. When the program is
 * built, completeProgram copies five of those args into float uniforms. Instances share one
 * program uid, and only the flag for applying the inverse model transform is turned on.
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

class ScanlinesGL: ImageGeomTransformGL() {

    companion object {
        val TAG = ScanlinesGL::class.java.toString()

        /**
         * One id per class, returned by getProgramUid whatever the args.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create (source: Filter?, intensity: Float): Filter {
            val r = ScanlinesGL()
            r.setArg("source", source)

            // count, dampening, distortion and brightness are fixed here rather than taken as
            // parameters; the starting values are 400 lines and a dampening of 50.
            r.setArg ("count", 400.0f)
            r.setArg ("intensity", intensity)
            r.setArg ("dampening", 50.0f)
            r.setArg ("distortion", 0.0f)
            r.setArg ("brightness", 0.0f)

            r.setArg("model_x", 0.0f)
            r.setArg("model_y", 0.0f)
            r.setArg("model_scale", 1.0f)
            r.setArg("model_angle", 0.0f)

            return r
        }
    }

    override fun getProgramUid (args: HashMap<String, Value>) : Long {
        return uid
    }

    override fun getProgramFileName (): String {
        return "glitch_scanlines"
    }

    override fun getName (): String {
        return getProgramFileName()
    }

    /**
     * Builds a bare instance and passes it to copyChildren; no args are set directly here.
     */
    override fun copy(): Filter {
        val filter = ScanlinesGL ()
        copyChildren (filter)
        return filter
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Every fallback here is 0, unlike the create values, so an instance built without create
        // sends count 0 and dampening 0 rather than 400 and 50.
        val intensity  = getFloat ("intensity", args, 0.0f)
        val dampening  = getFloat ("dampening", args, 0.0f)
        val distortion = getFloat ("distortion", args, 0.0f)
        val brightness = getFloat ("brightness", args, 0.0f)
        val count      = getFloat ("count", args, 0.0f)

        program.add ("u_Intensity",
                GLFrameBufferWorker.FLOAT1, intensity)
        program.add ("u_Dampening",
                GLFrameBufferWorker.FLOAT1, dampening)
        program.add ("u_Distortion",
                GLFrameBufferWorker.FLOAT1, distortion)
        program.add ("u_Brightness",
                GLFrameBufferWorker.FLOAT1, brightness)
        program.add ("u_Count",
                GLFrameBufferWorker.FLOAT1, count)
    }

    override fun isIntensityBlendable(): Boolean { return true }
}
