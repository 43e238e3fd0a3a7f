/*
 * Sends three colors plus intensity, saturation, tolerance and a hardness value to the per-pixel
 * shader program "color_emphasize3". Any color key missing from the arguments is replaced by one
 * shared default, which is derived from "hue" when that key exists and is gray otherwise. create
 * stores all three colors and fixes hardness and tolerance, so the default only matters for
 * argument maps built by other means. The program uid is class-wide and ignores the arguments.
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

class Emphasize3GL : ImagePerPixelTransformGL() {
    public override fun getName(): String = "emphasize3_gl"


    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                        outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0.toFloat()))
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 0.toFloat()))
        program.add("u_Tolerance", GLFrameBufferWorker.FLOAT1, getFloat("tolerance", args, 0.toFloat()))
        // The "hardness" argument is what feeds u_Separation; the argument key and the uniform
        // name differ.
        program.add("u_Separation", GLFrameBufferWorker.FLOAT1, getFloat("hardness", args, 0.toFloat()))
        // Computed once and reused for all three colors, with fixed 100 and 50 as the other
        // HSLColor.toRGB arguments. With hue 200 and no color keys, u_Color1, u_Color2 and
        // u_Color3 all receive the same hue-derived color.
        val defColor: Int = if(args.containsKey("hue"))
            HSLColor.toRGB(getFloat("hue", args, 0.toFloat()), 100.toFloat(), 50.toFloat())
        else
            Color.GRAY
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, defColor)))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color2", args, defColor)))
        program.add("u_Color3", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color3", args, defColor)))
    }

    /**
     * copyChildren fills in the new instance; Emphasize3GL declares no fields of its own to copy.
     */
    public override fun copy(): Filter {
        val copy = Emphasize3GL()
        copyChildren(copy)
        return copy
    }

    public override fun isIntensityBlendable(): Boolean = true

    public override fun getProgramFileName(): String = "color_emphasize3"

    public override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    companion object {

        /**
         * Generated once per class and returned by getProgramUid for any args.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = Emphasize3GL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float,
                   saturation: Float, color1: Int, color2: Int, color3: Int): Filter? {
            val filter = Emphasize3GL()
            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("saturation", saturation)
            // The builder sets hardness to 10 and tolerance to 60; without these arguments
            // completeProgram would use 0 for both.
            filter.setArg("hardness", 10f)
            filter.setArg("tolerance", 60f)
            filter.setArg("color1", color1)
            filter.setArg("color2", color2)
            filter.setArg("color3", color3)
            return filter
        }
    }
}
