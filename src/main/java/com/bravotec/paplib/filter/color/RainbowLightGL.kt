/*
 * Configures the light_rainbow shader as an ImageGeomTransformGL pass that feeds four scalar
 * values: intensity, dampening, light source angle and thickness. doInverseModelTransform returns
 * true, so the base class gets the inverse model transform. The factory also seeds model_x,
 * model_y, model_scale and model_angle, which this class never reads itself.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class RainbowLightGL : ImageGeomTransformGL() {
    override fun getName(): String {
        return NAME
    }

    override fun getProgramFileName(): String {
        return PROGRAM_FILE_NAME
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Star also returns true here; SpillLight does not override this method.
     */
    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy = RainbowLightGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {
        // When an arg is absent, the defaults are intensity 100, dampening 0, angle 0 and
        // thickness 50. The factory sets its own thickness of 33.
        program.add(INTENSITY_KEY, 21,
                Filter.getFloat("intensity", args, 100f)
        )
        program.add(DAMP_KEY, 21,
                Filter.getFloat("dampening", args, 0f)
        )
        program.add(ANGLE_KEY, 21,
                Filter.getFloat("light_source_angle", args, 0f)
        )
        program.add(LINE_KEY, 21,
                Filter.getFloat("thickness", args, 50f)
        )
    }

    companion object {
        val TAG = RainbowLightGL::class.java.toString()

        private val PROGRAM_FILE_NAME = "light_rainbow"
        private val INTENSITY_KEY = "u_Intensity"
        private val DAMP_KEY = "u_Dampening"
        private val ANGLE_KEY = "u_LightAngle"
        private val LINE_KEY = "u_Thickness"

        private val NAME = "rainbow_light_gl"
        internal var uid = GLUtilities.generateUid()

        /**
         * The scale parameter only sets model_scale. Position and model angle stay 0, and
         * thickness is fixed at 33 rather than completeProgram's default of 50.
         */
        @JvmStatic
        fun create(source: Filter, intensity: Float, scale: Float): Filter {

            val s = RainbowLightGL()
            s.setArg("source", source)
            s.setArg("intensity", intensity)
            s.setArg("thickness", 33f)
            s.setArg("dampening", 0f)
            // Stored as a Double, 2 * Math.PI, about 6.2832, while the other args here are Floats.
            // So factory-made filters use this angle instead of the default of 0.
            s.setArg("light_source_angle", 2.0 * Math.PI)
            s.setArg("model_x", 0f)
            s.setArg("model_y", 0f)
            s.setArg("model_scale", scale)
            s.setArg("model_angle", 0f)

            return s
        }
    }
}
