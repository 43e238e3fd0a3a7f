/*
 * Draws a bubble-pattern border over a source image with one GL program loaded under the name
 * border_bubbles. completeProgram turns the args into uniforms: a color, four side widths and a
 * seed, where each side falls back to the shared thickness arg. getExternalBorders and
 * getExternalBordersPre compute the border extent from the same args. One reads evaluated Values
 * and the other reads PreValues, so both must keep the same defaults and factor. The two companion
 * builders make an even or an uneven border with fixed texture and model placement.
 */
package com.bravotec.paplib.filter.border

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class BubbleBorderGL : ImageGeomTransformGL() {

    override fun getName(): String {
            return "bubble_border_gl"
        }

    override fun getProgramFileName(): String = "border_bubbles"

    override fun isIntensityBlendable(): Boolean = true

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                        args: HashMap<String, Value>,
                                        outWidth: Float,
                                        outHeight: Float,
                                        evalContext: EvalContext) {
        // A missing color1 falls back to opaque black.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))
        val thickness = Filter.getFloat("thickness", args, 5.0f)
        // Each side is multiplied by 0.01, so the default thickness 5 gives 0.05. A side given
        // explicitly overrides thickness for that side only.
        program.add("u_Left", GLFrameBufferWorker.FLOAT1, Filter.getFloat("left", args, thickness) * 0.01f)
        program.add("u_Right", GLFrameBufferWorker.FLOAT1, Filter.getFloat("right", args, thickness) * 0.01f)
        program.add("u_Top", GLFrameBufferWorker.FLOAT1, Filter.getFloat("top", args, thickness) * 0.01f)
        program.add("u_Bottom", GLFrameBufferWorker.FLOAT1, Filter.getFloat("bottom", args, thickness) * 0.01f)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, thickness))
    }

    /**
     * Adds the pairs model_scale/offset_x and model_scale/offset_y to whatever the base class
     * already links.
     */
    public override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        return super.isGeometricallyLinked(argScale, argPosition) ||
                argScale == "model_scale" && (argPosition == "offset_x" || argPosition == "offset_y")
    }

    public override fun copy(): Filter {
        val result = BubbleBorderGL()
        copyChildren(result)
        return result
    }

    @Throws(EvalException::class)
    override fun getExternalBorders(args: HashMap<String, Value>): RectF {
        val thickness = Filter.getFloat("thickness", args, 5.0f)
        // The factor is 0.0025, a quarter of the 0.01 used for the uniforms. Thickness 5 gives
        // 0.0125 per side here but 0.05 in the shader.
        val factor = 0.005f/2
        return RectF(
                Filter.getFloat("left", args, thickness) * factor,
                Filter.getFloat("top", args, thickness) * factor,
                Filter.getFloat("right", args, thickness) * factor,
                Filter.getFloat("bottom", args, thickness) * factor)
    }

    /**
     * Uses the same formula as getExternalBorders but reads PreValues. A change to a default or
     * the factor must be made in both.
     */
    override fun getExternalBordersPre(args: HashMap<String, PreValue>): RectF {
        val thickness = Filter.getFloatPreValue("thickness", args, 5.0f)
        val factor = 0.005f/2
        return RectF(
                Filter.getFloatPreValue("left", args, thickness) * factor,
                Filter.getFloatPreValue("top", args, thickness) * factor,
                Filter.getFloatPreValue("right", args, thickness) * factor,
                Filter.getFloatPreValue("bottom", args, thickness) * factor)
    }

    companion object {

        internal var uid = GLUtilities.generateUid()

        val TAG = BubbleBorderGL::class.java.toString()

        /**
         * Sets only thickness, so all four sides take it through the fallback in completeProgram
         * and in both border methods.
         */
        fun create(source: Filter?, color: Int, thickness: Float): Filter {
            val result = BubbleBorderGL()
            result.setArg("source", source)
            result.setArg("color1", color)
            result.setArg("tex_x", 0.0f)
            result.setArg("tex_y", 0.0f)
            result.setArg("tex_scale", 1.0f)
            result.setArg("model_x", 0.0f)
            result.setArg("model_y", 0.0f)
            result.setArg("model_scale", 50.0f)
            result.setArg("thickness", thickness)
            result.setArg("random_seed", 0.0f)
            return result
        }

        /**
         * Sets each side but no thickness. Thickness then defaults to 5 and goes unused, since
         * every side has its own value.
         */
        fun createUneven(source: Filter?, color: Int, left: Float, right: Float, top: Float, bottom: Float): Filter {
            val result = BubbleBorderGL()
            result.setArg("source", source)
            result.setArg("color1", color)
            result.setArg("tex_x", 0.0f)
            result.setArg("tex_y", 0.0f)
            result.setArg("tex_scale", 1.0f)
            result.setArg("model_x", 0.0f)
            result.setArg("model_y", 0.0f)
            result.setArg("model_scale", 50.0f)
            result.setArg("left", left)
            result.setArg("right", right)
            result.setArg("top", top)
            result.setArg("bottom", bottom)
            result.setArg("random_seed", 0.0f)
            return result
        }
    }
}
