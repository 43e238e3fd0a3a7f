/*
 * Sets up a GPU distortion filter for the "distort_slim" program. create stores the source, the
 * model position and scale, and the intensity, dampening and phase. completeProgram sends
 * intensity and dampening as float uniforms. All instances share the companion's program id.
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
 * Slim: squeezes (negative intensity) or widens the picture across the model axis, most on the
 * axis and fading over dampening percent of the width.
 */
class SlimGL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = SlimGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, x: Float, y: Float, scale: Float, intensity: Float, dampening: Float): Filter {
            return SlimGL().apply {
                setArg("source", source)
                setArg("model_x", x)
                setArg("model_y", y)
                setArg("model_scale", scale)
                setArg("model_angle", 0.0f)
                setArg("intensity", intensity)
                setArg("dampening", dampening)
                setArg("phase", 0.0f)
            }
        }
    }

    override fun getName() = "slim_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "distort_slim"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // A missing intensity falls back to -30, which lies on the squeezing side.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, -30.0f))
        // Dampening falls back to 20. Both values pass through unscaled, unlike the factor-scaled
        // uniforms of the border filters.
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, getFloat("dampening", args, 20.0f))
    }

    override fun copy(): Filter {
        // The copy is a new instance filled by copyChildren and reports the same program id.
        val n = SlimGL()
        copyChildren(n)
        return n
    }
}
