/*
 * Configures the light_star shader as an ImageGeomTransformGL pass that also asks for the inverse
 * model transform. completeProgram forwards intensity, balance, POWER, a variability value derived
 * from regularity, a count and a tint color. The factory fixes balance at 0, POWER at 10 and
 * regularity at 100, and lets the caller choose count, color, intensity and model scale.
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

class Star  : ImageGeomTransformGL() {

    override fun getName(): String {
        return NAME
    }

    override fun getProgramFileName(): String {
        return PROGRAM_FILE_NAME
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy = Star()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {
        program.add(INTENSITY, 21,
            Filter.getFloat("intensity", args, 100f)
        )
        program.add(BALANCE, 21,
            Filter.getFloat("balance", args, 0f)
        )
        // The arg key is upper-case POWER, matching the factory, so a lower-case "power" arg would
        // not be read. It defaults to 0 when absent, while the factory sets 10.
        program.add(POWER_KEY, 21,
            Filter.getFloat("POWER", args, 0f)
        )
        // Regularity is turned into variability as 100 minus regularity. Regularity 100, both the
        // default and the factory value, gives 0; regularity 30 would give 70.
        program.add(
            VARIABILITY_KEY, 21,
            (100 - Filter.getFloat("regularity", args, 100f))
        )
        // The count travels as a Float and defaults to 6.
        program.add(
            COUNT_KEY, 21,
            Filter.getFloat("count", args, 6f)
        )
        // The tint defaults to white when color1 is absent.
        program.add(COLOR1_KEY, 24,
            colorToFloat4(Filter.getInt("color1", args, Color.WHITE))
        )
    }

    companion object {
        val TAG = Star::class.java.toString()

        private val PROGRAM_FILE_NAME = "light_star"
        private val INTENSITY = "u_Intensity"
        private val BALANCE = "u_Balance"
        private val VARIABILITY_KEY = "u_Variability"
        private val COUNT_KEY = "u_Count"
        private val POWER_KEY = "u_Power"
        private val COLOR1_KEY = "u_Color1"
        private val NAME = "light_star"
        internal var uid = GLUtilities.generateUid()

        /**
         * Count is taken as a Float to match how completeProgram sends it. The model sits at (0,
         * 0) with angle 0, and scale comes from the caller.
         */
        @JvmStatic
        fun create(source: Filter, count: Float, color: Int, intensity: Float, scale: Float): Filter {
            val s = Star()
            s.setArg("source", source)
            s.setArg("intensity", intensity)
            s.setArg("balance", 0f)
            s.setArg("POWER", 10f)
            s.setArg("count", count)
            s.setArg("regularity", 100f)
            s.setArg("color1", color)
            s.setArg("model_x", 0f)
            s.setArg("model_y", 0f)
            s.setArg("model_scale", scale)
            s.setArg("model_angle", 0f)

            return s
        }
    }
}
