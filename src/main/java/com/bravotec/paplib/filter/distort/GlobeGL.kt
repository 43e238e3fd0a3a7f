/*
 * Sets up a GPU distortion filter for the "distort_globe" program. create stores the source, the
 * model position and scale, the intensity, and starting values for perturbation, seed and power.
 * completeProgram reads intensity, perturbation, seed and power back, each with a fallback, and
 * sends them as float uniforms. All instances share the companion's program id.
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
 * Globe lens: inside the unit circle of the model transform, the picture is seen through a sphere;
 * intensity (percent) sets the bulge, power its profile, perturbation a seeded ripple.
 */
class GlobeGL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = GlobeGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, x: Float, y: Float, scale: Float, intensity: Float): Filter {
            return GlobeGL().apply {
                setArg("source", source)
                setArg("model_x", x)
                setArg("model_y", y)
                // Position and scale come from the caller. Perturbation starts at 0 and power at
                // 50, the same value completeProgram falls back to.
                setArg("model_scale", scale)
                setArg("intensity", intensity)
                setArg("perturbation", 0.0f)
                setArg("random_seed", 0.0f)
                setArg("power", 50.0f)
            }
        }
    }

    override fun getName() = "globe_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "distort_globe"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // The fallback of 20 applies only when intensity is absent, since create always sets it.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 20.0f))
        program.add("u_Perturbation", GLFrameBufferWorker.FLOAT1, getFloat("perturbation", args, 0.0f))
        // random_seed is passed through unchanged. With the create defaults, seed and perturbation
        // are both 0.
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0.0f))
        program.add("u_Power", GLFrameBufferWorker.FLOAT1, getFloat("power", args, 50.0f))
    }

    override fun copy(): Filter {
        val n = GlobeGL()
        copyChildren(n)
        return n
    }
}
