/*
 * Supplies the uniforms for the per-pixel shader program loaded from "color_replace": two float
 * settings and two colors, all read from the filter's argument map. The companion's create stores
 * those values and the source filter as arguments, and completeProgram later reads them back under
 * the same key strings, so the keys in both places must match. Every instance reports the same
 * program uid, because the per-instance differences travel only in the uniforms.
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

import kotlin.jvm.JvmStatic

/**
 * Replaces one color by another, shader only.
 */

class ColorReplaceGL : ImagePerPixelTransformGL() {
    public override fun getName(): String = "color_replace_gl"


    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                        outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // The third argument to getFloat and getInt is the value used when a key is missing: 0 for
        // tolerance and dampening, gray for both colors, which colorToFloat4 turns into
        // four-component uniforms.
        program.add("u_Tolerance", GLFrameBufferWorker.FLOAT1,
                getFloat("tolerance", args, 0.toFloat()))
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1,
                getFloat("dampening", args, 0.toFloat()))
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4,
                colorToFloat4(getInt("color1", args, Color.GRAY)))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4,
                colorToFloat4(getInt("color2", args, Color.GRAY)))
    }

    public override fun isIntensityBlendable(): Boolean = true

    public override fun getProgramFileName(): String = "color_replace"

    /**
     * copyChildren fills in the new instance; this class declares no fields of its own that would
     * need copying.
     */
    public override fun copy(): Filter {
        val copy = ColorReplaceGL()
        copyChildren(copy)
        return copy
    }

    /**
     * Returns the class-wide uid whatever args holds, so all instances share one program id.
     */
    public override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    companion object {

        /**
         * Generated once, when the companion is initialised, and shared by every instance.
         */
        internal var uid: Long = GLUtilities.generateUid()

        val TAG = RGBFilterDesaturationGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, color1: Int, color2: Int, tolerance: Float,
            dampening: Float): Filter? {
            val uniFilter = ColorReplaceGL()
            uniFilter.setArg("source", source)
            uniFilter.setArg("tolerance", tolerance)
            uniFilter.setArg("dampening", dampening)
            uniFilter.setArg("color1", color1)
            uniFilter.setArg("color2", color2)
            return uniFilter
        }
    }
}
