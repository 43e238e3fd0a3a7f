/*
 * Builds the whirl distortion as a GL filter. create stores the source, the model circle (x, y,
 * scale), intensity and balance as arguments, and always sets shadows to 0. At evaluation,
 * completeProgram reads intensity, balance and shadows back from the arguments and passes them to
 * the distort_whirl program as one-float uniforms. getProgramUid gives the same companion uid
 * whatever the arguments.
 */
package com.bravotec.paplib.filter.distort

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 * Whirl: inside the model circle, points turn about its centre by up to intensity times 10
 * degrees, most at the centre; balance shifts the fall-off, shadows darkens the twisted part.
 */
class WhirlGL : ImageGeomTransformGL() {

    companion object {
        /**
         * Generated once, when the companion object is first loaded, and shared by every WhirlGL
         * instance.
         */
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = WhirlGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, x: Float, y: Float, scale: Float, intensity: Float, balance: Float): Filter {
            return WhirlGL().apply {
                setArg("source", source)
                setArg("model_x", x)
                setArg("model_y", y)
                setArg("model_scale", scale)
                setArg("intensity", intensity)
                setArg("balance", balance)
                setArg("shadows", 0.0f)
            }
        }
    }

    override fun getName() = "whirl_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "distort_whirl"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // The defaults apply only when an argument is missing. An instance made by create always
        // carries all three arguments, so its own values are used.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 10.0f))
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, getFloat("balance", args, 0.0f))
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, getFloat("shadows", args, 0.0f))
    }

    override fun copy(): Filter {
        // The new instance starts with no arguments of its own; copyChildren is handed it to fill
        // in.
        val n = WhirlGL()
        copyChildren(n)
        return n
    }
}
