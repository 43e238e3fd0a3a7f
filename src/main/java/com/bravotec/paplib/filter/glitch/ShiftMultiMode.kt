/*
 * Applies the glitch_shift_multimode GL program to a source filter. create sets full intensity, no
 * scatter and mode 100, plus a model transform whose only caller-chosen part is the scale.
 * completeProgram later forwards intensity, mode and scatter as float uniforms, together with a
 * fixed count. All instances share one program uid, and texture mirroring is turned off.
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

class ShiftMultiMode : ImageGeomTransformGL() {

    companion object {
        val TAG = ShiftMultiMode::class.java.toString()

        /**
         * Generated once per class and returned by getProgramUid for any args.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create (source: Filter?, scale: Float): Filter {
            val b = ShiftMultiMode()
            b.setArg("source", source)

            b.setArg("intensity", 100.0f)
            b.setArg("scatter", 0.0f)
            b.setArg("mode", 100.0f)

            b.setArg("model_x", 0.0f)
            b.setArg("model_y", 0.0f)
            // The scale parameter reaches only the model transform; completeProgram does not read
            // model_scale.
            b.setArg("model_scale", scale)
            b.setArg("model_angle", 0.0f)
            return b
        }
    }


    override fun getProgramUid (args: HashMap<String, Value>) : Long {
        return uid
    }

    override fun getProgramFileName (): String {
        return "glitch_shift_multimode"
    }

    override fun getName (): String {
        return getProgramFileName()
    }

    override fun copy(): Filter {
        val filter = ShiftMultiMode()
        copyChildren (filter)
        return filter
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {

        // The 0 fallbacks apply only when a key is absent; create sets intensity 100 and mode 100,
        // so a created instance sends those values.
        val intensity = getFloat("intensity", args, 0.0f)
        val mode      = getFloat("mode", args, 0.0f)
        val scatter   = getFloat ("scatter", args, 0.0f)

        program.add ("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add ("u_Mode", GLFrameBufferWorker.FLOAT1, mode)
        program.add ("u_Scatter",  GLFrameBufferWorker.FLOAT1, scatter)
        // u_Count is never read from args. It is always the Int 12, sent as INT1 rather than the
        // FLOAT1 used for the Float values above.
        program.add ("u_Count",   GLFrameBufferWorker.INT1, 12)
    }

    /**
     * Returning false opts this filter out of texture mirroring, which the other glitch filters
     * here leave to the base class.
     */
    override fun mirrorTexture(): Boolean { return false}

    override fun isIntensityBlendable(): Boolean { return true }
}
