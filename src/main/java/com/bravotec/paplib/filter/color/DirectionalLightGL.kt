/*
 * Configures the "light_directional" shader program through the geometric-transform base class
 * rather than the per-pixel one. It sets a light angle, intensity, blur and color, plus two
 * variability values derived from the arguments. create fills both the light settings and a set of
 * model_* arguments; completeProgram does not read the model arguments, so they are left for the
 * base class. doInverseModelTransform returns true to that base class, and the program uid is
 * shared by all instances.
 */
package com.bravotec.paplib.filter.color

import android.graphics.Color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class DirectionalLightGL : ImageGeomTransformGL() {
    public override fun getName(): String = "directional_light_gl"


    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                        outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Intensity falls back to 100 when it is absent, unlike the 0 fallbacks used for the other
        // float settings.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1,
                getFloat("intensity", args, 100.toFloat()))
        // The shader receives the complement of regularity: regularity 100 gives 0, and regularity
        // 70 gives 30.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1,
                100 - getFloat("regularity", args, 100.toFloat()))
        program.add("u_LightAngle", GLFrameBufferWorker.FLOAT1,
                getFloat("light_source_angle", args, 0.toFloat()))
        program.add("u_Blur", GLFrameBufferWorker.FLOAT1,
                getFloat("blur", args, 0.toFloat()))
        // color_variability is scaled by 1.8, so a value of 50 becomes a uniform of 90.
        program.add("u_HueOutRadius", GLFrameBufferWorker.FLOAT1,
                getFloat("color_variability", args, 0.toFloat()) * 1.8f)
        // Without a "color1" argument the light color is white.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4,
                colorToFloat4(getInt("color1", args, Color.WHITE)))
    }

    public override fun copy(): Filter {
        val copy = DirectionalLightGL()
        copyChildren(copy)
        return copy
    }

    public override fun isIntensityBlendable(): Boolean = true

    public override fun getProgramFileName(): String = "light_directional"

    public override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    public override fun doInverseModelTransform(): Boolean {
        return true
    }

    companion object {

        internal var uid: Long = GLUtilities.generateUid()

        val TAG = DirectionalLightGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, lightSourceAngle: Float, color: Int, intensity: Float, scale: Float): Filter? {
            val directionalLightFilter = DirectionalLightGL()
            directionalLightFilter.setArg("source", source)
            directionalLightFilter.setArg("intensity", intensity)
            // This builder fixes regularity at 100, color variability at 0 and blur at 20, so
            // through it only angle, color, intensity and scale can vary.
            directionalLightFilter.setArg("regularity", 100f)
            directionalLightFilter.setArg("color1", color)
            directionalLightFilter.setArg("color_variability", 0f)
            directionalLightFilter.setArg("light_source_angle", lightSourceAngle)
            directionalLightFilter.setArg("blur", 20f)

            // Model position and angle start at zero, and the caller's scale goes to model_scale.
            directionalLightFilter.setArg("model_x", 0f)
            directionalLightFilter.setArg("model_y", 0f)
            directionalLightFilter.setArg("model_scale", scale)
            directionalLightFilter.setArg("model_angle", 0f)

            return directionalLightFilter
        }
    }
}
