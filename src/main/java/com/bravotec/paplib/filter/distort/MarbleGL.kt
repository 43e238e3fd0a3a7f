/*
 * Sets up a GPU distortion filter for the "distort_marble" program. create stores the source, the
 * intensity, the octave count, and a model placement whose scale is the inverse of the caller's
 * scale. completeProgram sends intensity and phase as float uniforms and count as an integer
 * uniform. All instances share the companion's program id.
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
 * Marble: the picture is displaced along count octaves of smooth noise, intensity in percent of
 * the height, frequency from scale, animated by phase.
 */
class MarbleGL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = MarbleGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, scale: Float, count: Int): Filter {
            return MarbleGL().apply {
                setArg("source", source)
                setArg("intensity", intensity)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                // Inverted: scale 4 stores model_scale 0.25, and a scale of 0 yields an infinite
                // float rather than an exception.
                setArg("model_scale", 1.0f / scale)
                setArg("model_angle", 0.0f)
                setArg("count", count)
                // Phase starts at 0, and completeProgram sends it unchanged.
                setArg("phase", 0.0f)
            }
        }
    }

    override fun getName() = "marble_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "distort_marble"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // A missing intensity falls back to 20.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 20.0f))
        // Read with getInt and sent as INT1; it falls back to 5 octaves.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 5))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0.0f))
    }

    override fun copy(): Filter {
        val n = MarbleGL()
        copyChildren(n)
        return n
    }
}
