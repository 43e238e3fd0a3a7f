/*
 * Builds a GL filter that draws a colored border around its "source" image, using a second input
 * "source2" that is bound as an extra texture. The factory methods fill the argument map with
 * defaults. The border getters turn the side widths from that map into fractions, and
 * completeProgram turns the same arguments into shader uniforms. Each side width falls back to
 * "thickness" when it is not set, and "thickness" falls back to 5. getExternalBorders,
 * getExternalBordersPre and completeProgram all apply the same 0.0025 factor, so they agree on the
 * border size.
 */
package com.bravotec.paplib.filter.border

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class DisplacedBorderGL : ImageGeomTransformGL() {

    companion object {
        /**
         * Generated once for the class and returned by getProgramUid whatever the arguments are,
         * so every DisplacedBorderGL instance reports the same program id.
         */
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = DisplacedBorderGL::class.java.toString()

        /**
         * Note: "source2" is set to the same filter as "source".
         */
        fun create(source: Filter, color: Int, thickness: Float): Filter {
            // Sets only "thickness" and no per-side widths, so all four sides fall back to it.
            // Intensity is set to 30, which overrides the 15 default that completeProgram would
            // otherwise use.
            return DisplacedBorderGL().apply {
                setArg("source", source)
                setArg("source2", source)
                setArg("color1", color)
                setArg("tex_x", 0.0f)
                setArg("tex_y", 0.0f)
                setArg("tex_scale", 1.0f)
                setArg("thickness", thickness)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_scale", 1.0f)
                setArg("model_angle", 0.0f)
                setArg("intensity", 30.0f)
                setArg("phase", 0.0f)
                setArg("blur", 0.0f)
            }
        }

        /**
         * Note: "source2" is set to the same filter as "source".
         */
        fun createUneven(
                source: Filter, color: Int,
                left: Float, right: Float, top: Float, bottom: Float): Filter {
            // Sets all four sides and never sets "thickness", so the 5.0 default in the getters is
            // only reached for a side whose argument is later removed.
            return DisplacedBorderGL().apply {
                setArg("source", source)
                setArg("source2", source)
                setArg("color1", color)
                setArg("tex_x", 0.0f)
                setArg("tex_y", 0.0f)
                setArg("tex_scale", 1.0f)
                setArg("left", left)
                setArg("right", right)
                setArg("top", top)
                setArg("bottom", bottom)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_scale", 1.0f)
                setArg("model_angle", 0.0f)
                setArg("intensity", 30.0f)
                setArg("phase", 0.0f)
                setArg("blur", 0.0f)
            }
        }
    }

    override fun getName() = "displaced_border_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "border_displaced"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun getExternalBorders(args: HashMap<String, Value>): RectF {
        val thickness = getFloat("thickness", args, 5.0f)
        // For example, thickness 8 with no "left" gives 8 * 0.0025 = 0.02, while an explicit left
        // of 4 gives 0.01.
        val leftPct = getFloat("left", args, thickness) * 0.0025f
        val rightPct = getFloat("right", args, thickness) * 0.0025f
        val topPct = getFloat("top", args, thickness) * 0.0025f
        val bottomPct = getFloat("bottom", args, thickness) * 0.0025f
        // RectF takes (left, top, right, bottom), which is why topPct is passed second even though
        // it is computed after rightPct.
        return RectF(leftPct, topPct, rightPct, bottomPct)
    }

    /**
     * Same arithmetic as getExternalBorders, but read from PreValue arguments. Keep the defaults
     * and the 0.0025 factor identical in both, or the two border estimates will disagree.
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
        // Keeps every link the base class reports and adds one more: model_scale is tied to
        // offset_x and to offset_y.
        return super.isGeometricallyLinked(argScale, argPosition)
                // link model_scale with offset_x/offset_y
                || (argScale == "model_scale" && (argPosition == "offset_x" || argPosition == "offset_y"))
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Falls back to opaque black when "color1" is missing.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))

        val thickness = getFloat("thickness", args, 5.0f)
        // Uses the same fallback chain and 0.0025 factor as getExternalBorders, so the uniforms
        // match the reported borders.
        program.add("u_Left", GLFrameBufferWorker.FLOAT1, getFloat("left", args, thickness) * 0.0025f)
        program.add("u_Right", GLFrameBufferWorker.FLOAT1, getFloat("right", args, thickness) * 0.0025f)
        program.add("u_Top", GLFrameBufferWorker.FLOAT1, getFloat("top", args, thickness) * 0.0025f)
        program.add("u_Bottom", GLFrameBufferWorker.FLOAT1, getFloat("bottom", args, thickness) * 0.0025f)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 15.0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0.0f))
        program.add("u_Blur", GLFrameBufferWorker.FLOAT1, getFloat("blur", args, 0.0f))

        // When "source2" gives no bitmap, the whole block is skipped and texture unit 1 is never
        // added.
        val source2 = getBitmap("source2", args, null)
        source2?.let {
            val inWidth = source2.width.toFloat()
            val inHeight = source2.height.toFloat()
            val modelRatio = inWidth / inHeight
            val targetRatio = outWidth / outHeight
            // The fit transform is derived from the two aspect ratios. For example, a 1000x500
            // source2 has ratio 2, and a 500x500 output has ratio 1.
            val tr = ImageTransformGL.getFitTransform(
                    modelRatio, targetRatio,
                    0f, 0f, 1f, 0f)
            // Texture unit 1 carries source2 together with its fit-transform matrix.
            program.addTexture(1, source2, tr.getArray())
        }
    }

    override fun copy(): Filter {
        // The class has no instance fields of its own, so copyChildren is the only state carried
        // into the new instance.
        val n = DisplacedBorderGL()
        copyChildren(n)
        return n
    }
}
