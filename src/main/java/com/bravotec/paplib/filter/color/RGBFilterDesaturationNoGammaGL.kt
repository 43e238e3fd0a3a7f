/*
 * Builds the no-gamma desaturation pass. It uses the same arg names and uniform names as
 * RGBFilterDesaturationGL, but a different shader file and filter name. completeProgram adds the
 * intensity (default 0) and a tint color to the program. Unlike the other variant it has no hue
 * fallback: with neither color nor color1 set, the tint is Color.GRAY.
 */
package com.bravotec.paplib.filter.color

import android.graphics.Color
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class RGBFilterDesaturationNoGammaGL : ImagePerPixelTransformGL() {
    override fun getName(): String {
        return NAME
    }

    /**
     * Returns the class-wide uid whatever the args hold.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return PROGRAM_FILE_NAME
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * Only copyChildren is applied to the new instance; the class has no fields of its own.
     */
    override fun copy(): Filter {
        val copy = RGBFilterDesaturationNoGammaGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {
        program.add(
                INTENSITY_KEY, 21,
                Filter.getFloat("intensity", args, 0f))

        // "color" wins over "color1". The factory only writes color1, so "color" takes effect only
        // if it is set separately.
        program.add(
                COLOR_KEY, 24,
                colorToFloat4(Filter.getInt(
                        "color", args, Filter.getInt("color1", args, Color.GRAY)
                )))
    }

    companion object {
        val TAG = RGBFilterDesaturationNoGammaGL::class.java.toString()
        private val PROGRAM_FILE_NAME = "color_bw_color_filtered_no_gamma"
        private val INTENSITY_KEY = "u_Intensity"
        private val COLOR_KEY = "u_Color"
        private val NAME = "rgb_filter_desaturate_no_gamma_gl"
        /**
         * Obtained from its own generateUid call, independent of the uid in
         * RGBFilterDesaturationGL.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * The color is stored as color1, so there is no way to pass a hue through this factory.
         */
        @JvmStatic
        fun create(source: Filter, intensity: Float, color: Int): Filter {
            val s = RGBFilterDesaturationNoGammaGL()
            s.setArg("source", source)
            s.setArg("intensity", intensity)
            s.setArg("color1", color)
            return s
        }
    }
}
