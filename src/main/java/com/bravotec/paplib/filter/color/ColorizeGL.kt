/*
 * Feeds an intensity, a saturation and one target color to the per-pixel shader program
 * "color_colorize". The color can come from three different argument keys, which is why the
 * companion offers two builders: createWithHue stores a hue, while create stores an explicit color
 * under "color1". completeProgram resolves whichever one was stored into the single u_Color
 * uniform, and the program uid does not depend on the arguments.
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

import kotlin.jvm.JvmStatic

class ColorizeGL : ImagePerPixelTransformGL() {
    public override fun getName(): String = "colorize_gl"


    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                        outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0.toFloat()))
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 0.toFloat()))
        // The color is looked up first under "color", then "color1", then built from "hue" with
        // fixed 100 and 50 as the other HSLColor.toRGB arguments, and finally falls back to gray.
        // Example: createWithHue(src, 1f, 1f, 120f) stores only "hue", so both getInt lookups miss
        // and the hue-derived color is used. create(..., Color.RED) stores "color1", so the inner
        // lookup returns red, and the outer one finds no "color" and passes red through.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4,
                colorToFloat4(
                        getInt("color", args,
                                getInt("color1", args,
                                        if(args.containsKey("hue"))
                                            HSLColor.toRGB(getFloat("hue", args, 0.toFloat()), 100.toFloat(), 50.toFloat())
                                        else
                                            Color.GRAY))))
    }

    /**
     * copyChildren fills in the new instance; ColorizeGL declares no fields of its own to copy.
     */
    public override fun copy(): Filter {
        val copy = ColorizeGL()
        copyChildren(copy)
        return copy
    }

    public override fun isIntensityBlendable(): Boolean = true

    public override fun getProgramFileName(): String = "color_colorize"

    public override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    companion object {

        /**
         * Generated once per class; getProgramUid returns it for any args.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = ColorizeGL::class.java.toString()

        @JvmStatic
        fun createWithHue(source: Filter?, intensity: Float,
                          saturation: Float, hue: Float): Filter? {
            val colorizeFilter = ColorizeGL()
            colorizeFilter.setArg("source", source)
            colorizeFilter.setArg("intensity", intensity)
            colorizeFilter.setArg("saturation", saturation)
            colorizeFilter.setArg("hue", hue)
            return colorizeFilter
        }

        @JvmStatic
        fun create(source: Filter?, intensity: Float,
                          saturation: Float, color: Int): Filter? {
            val colorizeFilter = ColorizeGL()
            colorizeFilter.setArg("source", source)
            colorizeFilter.setArg("intensity", intensity)
            colorizeFilter.setArg("saturation", saturation)
            colorizeFilter.setArg("color1", color)
            return colorizeFilter
        }
    }
}
