/*
 * Builds a GL filter that draws a border of dots in one color around its "source" image. The
 * factory methods fill the argument map with defaults. The border getters report the border size
 * as fractions, and completeProgram passes side widths, seed and variability to the shader. Each
 * side falls back to "thickness", which falls back to 5. The shader receives the widths scaled by
 * 0.01, while the reported borders use 0.0025.
 */
package com.bravotec.paplib.filter.border

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class DotBorderGL : ImageGeomTransformGL() {

    companion object {
        /**
         * One id per class, returned by getProgramUid for every instance and every argument set.
         */
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = DotBorderGL::class.java.toString()

        /**
         * Sets "thickness" and no per-side widths, so all four sides take the same value. It also
         * sets model_scale to 50 and regularity to 80.
         */
        fun create(source: Filter, color: Int, thickness: Float): Filter {
            return DotBorderGL().apply {
                setArg("source", source)
                setArg("color1", color)
                setArg("tex_x", 0.0f)
                setArg("tex_y", 0.0f)
                setArg("tex_scale", 1.0f)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_scale", 50.0f)
                setArg("thickness", thickness)
                setArg("random_seed", 0.0f)
                setArg("regularity", 80.0f)
            }
        }

        /**
         * Sets the four sides explicitly and leaves "thickness" unset.
         */
        fun createUneven(
                source: Filter, color: Int,
                left: Float, right: Float, top: Float, bottom: Float): Filter {
            return DotBorderGL().apply {
                setArg("source", source)
                setArg("color1", color)
                setArg("tex_x", 0.0f)
                setArg("tex_y", 0.0f)
                setArg("tex_scale", 1.0f)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_scale", 50.0f)
                setArg("left", left)
                setArg("right", right)
                setArg("top", top)
                setArg("bottom", bottom)
                setArg("random_seed", 0.0f)
                setArg("regularity", 80.0f)
            }
        }
    }

    override fun getName() = "dots_border_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "border_dots"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun getExternalBorders(args: HashMap<String, Value>): RectF {
        // For example, thickness 5 with no side arguments makes each side 5 * 0.0025 = 0.0125.
        val thickness = getFloat("thickness", args, 5.0f)
        val leftPct = getFloat("left", args, thickness) * 0.0025f
        val rightPct = getFloat("right", args, thickness) * 0.0025f
        val topPct = getFloat("top", args, thickness) * 0.0025f
        val bottomPct = getFloat("bottom", args, thickness) * 0.0025f
        // RectF takes (left, top, right, bottom), which is why topPct comes second.
        return RectF(leftPct, topPct, rightPct, bottomPct)
    }

    /**
     * Mirrors getExternalBorders over PreValue arguments. The defaults and factor must stay in
     * step with it.
     */
    override fun getExternalBordersPre(args: HashMap<String, PreValue>): RectF {
        val thickness = getFloatPreValue("thickness", args, 5.0f)
        val leftPct = getFloatPreValue("left", args, thickness) * 0.0025f
        val rightPct = getFloatPreValue("right", args, thickness) * 0.0025f
        val topPct = getFloatPreValue("top", args, thickness) * 0.0025f
        val bottomPct = getFloatPreValue("bottom", args, thickness) * 0.0025f
        return RectF(leftPct, topPct, rightPct, bottomPct)
    }

    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        // Adds a link between model_scale and offset_x or offset_y on top of the links the base
        // class reports.
        return super.isGeometricallyLinked(argScale, argPosition)
                // link model_scale with offset_x/offset_y
                || (argScale == "model_scale" && (argPosition == "offset_x" || argPosition == "offset_y"))
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))

        val thickness = getFloat("thickness", args, 5.0f)
        // This factor is 0.01, not the 0.0025 used for the reported borders. Thickness 5 reaches
        // the shader as 0.05 but is reported as 0.0125.
        program.add("u_Left", GLFrameBufferWorker.FLOAT1, getFloat("left", args, thickness) * 0.01f) // percentage
        program.add("u_Right", GLFrameBufferWorker.FLOAT1, getFloat("right", args, thickness) * 0.01f)
        program.add("u_Top", GLFrameBufferWorker.FLOAT1, getFloat("top", args, thickness) * 0.01f)
        program.add("u_Bottom", GLFrameBufferWorker.FLOAT1, getFloat("bottom", args, thickness) * 0.01f)

        // When "random_seed" is absent, the seed falls back to the thickness value. Both factories
        // set it to 0.
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, thickness))
        // Regularity is turned into variability as 100 minus regularity. The factory value of 80
        // gives 20, and a missing regularity gives 0.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100.0 - getFloat("regularity", args, 100.0f))
        // Shape and angle variability are constants, not arguments, so no setArg call can change
        // them.
        program.add("u_Shape", GLFrameBufferWorker.FLOAT2, floatArrayOf(1.0f, 1.0f))
        program.add("u_AngleVariability", GLFrameBufferWorker.FLOAT1, 0.0f)
    }

    override fun copy(): Filter {
        // The class holds no instance fields, so copyChildren is the only state copied.
        val n = DotBorderGL()
        copyChildren(n)
        return n
    }
}
