/*
 * Sets up a GPU light filter for the "light_spot" program. create stores the source, ray count,
 * colour, intensity, regularity and model placement. completeProgram reads colour, intensity,
 * count, regularity and phase back, each with a fallback, and sends them as uniforms. The colour
 * travels as four floats via colorToFloat4. All instances share the companion's program id.
 */
package com.bravotec.paplib.filter.color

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
 * Spot light of color1 at the model position: count rays around a bright core, intensity in
 * percent, regularity (0..1) evening out the rays, angle from model_angle.
 */
class SpotLightGL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = SpotLightGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, count: Float, color: Int, intensity: Float, regularity: Float): Filter {
            return SpotLightGL().apply {
                setArg("source", source)
                setArg("count", count)
                setArg("color1", color)
                setArg("intensity", intensity)
                setArg("regularity", regularity)
                setArg("variability", 0.0f)
                setArg("phase", 0.0f)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_scale", 1.0f)
                setArg("model_angle", 0.0f)
            }
        }
    }

    override fun getName() = "spot_light_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "light_spot"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // A missing colour falls back to white.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.WHITE)))
        // Unlike the other args here, a missing intensity takes getDefaultIntensity() rather than
        // a fixed number.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, getDefaultIntensity()))
        // The fallbacks are 6 rays and regularity 0.8, which lies within the 0..1 range.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 6.0f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, getFloat("regularity", args, 0.8f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0.0f))
    }

    /**
     * The copy is a new instance filled by copyChildren and reports the same program id.
     */
    override fun copy(): Filter {
        val n = SpotLightGL()
        copyChildren(n)
        return n
    }
}
