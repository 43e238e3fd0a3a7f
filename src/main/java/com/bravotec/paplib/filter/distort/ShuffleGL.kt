/*
 * Sets up a GPU distortion filter for the "distort_shuffle" program. create stores the source, the
 * model position and scale, and the intensity, phase and perspective. completeProgram sends
 * intensity, phase and perspective back as float uniforms, each with a fallback. All instances
 * share the companion's program id, whatever the args.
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
 * Square shuffle: the picture is cut in squares of the model grid and each square shows a
 * randomly chosen neighbour, offset by up to intensity percent; phase reseeds the choice.
 */
class ShuffleGL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = ShuffleGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, x: Float, y: Float, scale: Float, intensity: Float): Filter {
            return ShuffleGL().apply {
                setArg("source", source)
                setArg("model_x", x)
                setArg("model_y", y)
                setArg("model_scale", scale)
                setArg("model_angle", 0.0f)
                setArg("intensity", intensity)
                setArg("phase", 0.0f)
                // This is the same 10000 as the fallback in completeProgram, so a filter built
                // here and one with no perspective arg upload the same value.
                setArg("perspective", 10000.0f)
            }
        }
    }

    override fun getName() = "shuffle_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "distort_shuffle"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // The fallbacks are intensity 20 and phase 0. Changing phase alone changes only the
        // uploaded u_Phase among these uniforms.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 20.0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0.0f))
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, getFloat("perspective", args, 10000.0f))
    }

    override fun copy(): Filter {
        // The copy is a new instance filled by copyChildren and keeps the shared program id.
        val n = ShuffleGL()
        copyChildren(n)
        return n
    }
}
