/*
 * Configures the light_spill shader as an ImageGeomTransformGL pass. completeProgram forwards
 * intensity, seed, dispersion, regularity, vignetting and a tint color. The vignetting arg goes
 * out under u_Vignetting, through the constant U_CENTER_BRIGHT, and color1 goes out under
 * u_Color1. The factory sets every one of these args plus the model placement, so filters made
 * through it never hit completeProgram's fallback values.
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

class SpillLight: ImageGeomTransformGL()  {

    override fun getName(): String {
        return NAME
    }

    override fun getProgramFileName(): String {
        return PROGRAM_FILE_NAME
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy = SpillLight()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {
        // The intensity fallback comes from getDefaultIntensity() rather than a literal, unlike
        // the other filters here.
        program.add(U_INT, 21,
                Filter.getFloat("intensity", args, getDefaultIntensity()))

        program.add(U_SEED, 21,
                Filter.getFloat("random_seed", args, 0f))

        // These fallbacks (dispersion 30, regularity 10) differ from the factory's values (100 and
        // 50). They apply only when an arg is missing, for example on an instance not built by
        // create.
        program.add(U_DISPERSION, 21,
                Filter.getFloat("dispersion", args, 30f))

        program.add(U_REGULARITY, 21,
                Filter.getFloat("regularity", args, 10f))

        program.add(U_CENTER_BRIGHT, 21,
                Filter.getFloat("vignetting", args, 0f))

        // Falls back to white when color1 is absent.
        program.add(U_COLOR, 24,
                colorToFloat4(Filter.getInt("color1", args, Color.WHITE)))
    }

    companion object {
        val TAG = SpillLight::class.java.toString()
        /**
         * These are compile-time constants, unlike the plain vals in the other filters. The shader
         * file name and the filter name are the same string.
         */
        const private val PROGRAM_FILE_NAME = "light_spill"
        const private val U_SEED = "u_Seed"
        const private val U_DISPERSION = "u_Dispersion"
        const private val U_REGULARITY = "u_Regularity"
        const private val U_INT = "u_Intensity"
        const private val U_CENTER_BRIGHT = "u_Vignetting"
        const private val U_COLOR = "u_Color1"
        const private val NAME = "light_spill"
        internal var uid = GLUtilities.generateUid()

        /**
         * Only the source, intensity and scale vary. The seed is always 0, so every filter made
         * here gets the same seed.
         */
        @JvmStatic
        fun create(source: Filter, intensity: Float, scale: Float): Filter {

            val s = SpillLight()
            s.setArg("source", source)
            s.setArg("intensity", intensity)
            s.setArg("model_x", 0f)
            s.setArg("model_y", 0f)
            s.setArg("model_scale", scale)
            s.setArg("model_angle", 0f)
            s.setArg("random_seed", 0f)
            s.setArg("regularity", 50f)
            s.setArg("dispersion", 100f)
            s.setArg("vignetting", 0f)
            s.setArg("color1", Color.WHITE)

            return s
        }
    }

}
