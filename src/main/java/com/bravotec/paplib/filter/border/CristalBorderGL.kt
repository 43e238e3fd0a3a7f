/*
 * Draws a border over a source image with one GL program loaded under the name border_cristal.
 * completeProgram feeds it a color, four side widths and a seed, and any missing side uses the
 * thickness arg, which defaults to 5. The extent the border occupies is computed twice with one
 * formula: by getExternalBorders from Values and by getExternalBordersPre from PreValues. The
 * companion builders set up an even or an uneven border with fixed texture and model placement.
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

class CristalBorderGL : ImageGeomTransformGL() {

    override fun getName(): String {
            return "cristal_border_gl"
        }

    override fun getProgramFileName(): String = "border_cristal"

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
        // Without color1 the border color is opaque black, packed into four floats for u_Color.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))
        val thickness = Filter.getFloat("thickness", args, 5.0f)
        // Sides are scaled by 0.01. Example: thickness 8 with no side args gives 0.08 for all four
        // uniforms, while left = 12 changes only u_Left to 0.12.
        program.add("u_Left", GLFrameBufferWorker.FLOAT1, Filter.getFloat("left", args, thickness) * 0.01f)
        program.add("u_Right", GLFrameBufferWorker.FLOAT1, Filter.getFloat("right", args, thickness) * 0.01f)
        program.add("u_Top", GLFrameBufferWorker.FLOAT1, Filter.getFloat("top", args, thickness) * 0.01f)
        program.add("u_Bottom", GLFrameBufferWorker.FLOAT1, Filter.getFloat("bottom", args, thickness) * 0.01f)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, thickness))
    }

    /**
     * Besides the base class pairs, model_scale is treated as linked to offset_x and to offset_y.
     */
    public override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        return super.isGeometricallyLinked(argScale, argPosition) ||
                argScale == "model_scale" && (argPosition == "offset_x" || argPosition == "offset_y")
    }

    public override fun copy(): Filter {
        val result = CristalBorderGL()
        copyChildren(result)
        return result
    }

    @Throws(EvalException::class)
    override fun getExternalBorders(args: HashMap<String, Value>): RectF {
        val thickness = Filter.getFloat("thickness", args, 5.0f)
        // 0.005/2 = 0.0025, a quarter of the uniform factor. Thickness 8 yields 0.02 per side in
        // the returned RectF against 0.08 in the shader.
        val factor = 0.005f/2
        val result = RectF(
                Filter.getFloat("left", args, thickness) * factor,
                Filter.getFloat("top", args, thickness) * factor,
                Filter.getFloat("right", args, thickness) * factor,
                Filter.getFloat("bottom", args, thickness) * factor)
        return result
    }

    /**
     * Mirrors getExternalBorders for PreValues, so the default 5 and the factor must stay in step
     * with it.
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

        val TAG = CristalBorderGL::class.java.toString()

        /**
         * Only thickness is set, so every side resolves to it when the args are read.
         */
        fun create(source: Filter?, color: Int, thickness: Float): Filter {
            val result = CristalBorderGL()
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
         * Gives all four sides explicitly and no thickness. Its default of 5 then never takes
         * effect, because no side falls back to it.
         */
        fun createUneven(source: Filter?, color: Int, left: Float, right: Float, top: Float, bottom: Float): Filter {
            val result = CristalBorderGL()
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
