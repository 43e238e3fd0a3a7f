/*
 * Builds the desaturate-to-tint pass as a per-pixel GL shader, loading the program from
 * PROGRAM_FILE_NAME. The two factories store the source, the intensity and either color1 or hue as
 * args. completeProgram later reads those args back and adds the intensity under u_Intensity and
 * one resolved tint color under u_Color. getProgramUid returns the companion uid for any args, so
 * every instance reports the same program id.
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
import com.bravotec.util.HSLColor
import java.util.HashMap

class RGBFilterDesaturationGL : ImagePerPixelTransformGL() {
    override fun getName(): String {
        return NAME
    }

    /**
     * The args are ignored: the id stays the same however the intensity or color change.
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
     * The new instance is passed through copyChildren, and this class adds no state of its own to
     * copy.
     */
    override fun copy(): Filter {
        val copy = RGBFilterDesaturationGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {
        // Intensity falls back to 0 when the arg is absent.
        program.add(
                INTENSITY_KEY, 21,
                Filter.getFloat("intensity", args, 0f))

        // "color" wins over "color1"; without either, a "hue" arg gives a fully saturated color
        program.add(
                COLOR_KEY, 24,
                colorToFloat4(Filter.getInt(
                        "color", args, Filter.getInt("color1", args,
                                if (args.containsKey("hue")) HSLColor.toRGB(Filter.getFloat("hue", args, 0f), 100f, 50f)
                                else Color.GRAY)
                )))
    }

    companion object {
        val TAG = RGBFilterDesaturationGL::class.java.toString()
        private val PROGRAM_FILE_NAME = "color_bw_color_filtered"
        private val INTENSITY_KEY = "u_Intensity"
        private val COLOR_KEY = "u_Color"
        private val NAME = "rgb_filter_desaturate_gl"
        /**
         * Assigned once from generateUid when the companion is initialised; being an internal var,
         * code in the same module can reassign it.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * Stores the color as color1, so a "color" arg set on the filter afterwards would override
         * it in completeProgram.
         */
        @JvmStatic
        fun create(source: Filter, intensity: Float, color: Int): Filter {
            val s = RGBFilterDesaturationGL()
            s.setArg("source", source)
            s.setArg("intensity", intensity)
            s.setArg("color1", color)
            return s
        }

        /**
         * Stores a hue instead of a color; completeProgram uses it only when neither color nor
         * color1 is set, passing it to HSLColor.toRGB with saturation 100 and lightness 50.
         */
        @JvmStatic
        fun createWithHue(source: Filter, intensity: Float, hue: Float): Filter {
            val s = RGBFilterDesaturationGL()
            s.setArg("source", source)
            s.setArg("intensity", intensity)
            s.setArg("hue", hue)
            return s
        }
    }
}
