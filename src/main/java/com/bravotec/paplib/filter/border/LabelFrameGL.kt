package com.bravotec.paplib.filter.border

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 * Label frame: a paper margin of separation percent of the height around the picture, with an
 * ink rule at the inner edge and, for modes with bit 2 set, a vertical strip of length percent
 * on the left. The static helpers place LabelTextGL's labels in the same layout.
 */
class LabelFrameGL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = LabelFrameGL::class.java.toString()
        const val DEFAULT_PAPER: Int = -0x50a19   // 0xFFFAF5E7, a warm paper white
        const val DEFAULT_INK: Int = -0xdededf    // 0xFF212121


        @JvmStatic
        fun create(source: Filter?): Filter {
            return LabelFrameGL().apply {
                setArg("source", source)
                setArg("mode", 6)
                setArg("separation", 6f)
                setArg("length", 6f)
                setArg("offset_x", 0f)
                setArg("offset_y", 0f)
                setArg("scale_x", 0.32f)
                setArg("color1", DEFAULT_PAPER)
                setArg("color2", DEFAULT_INK)
            }
        }

        /**
         * Start of the vertical text inside the left strip of width stripW (fraction of the
         * height): a fifth of the strip in.
         */
        @JvmStatic
        fun vTextStart(stripW: Float): Float = stripW * 0.2f

        /**
         * Where a label goes, as {x, y, scale}: x and y are the label centre's offset from the
         * picture centre in half-heights (what LabelTextGL.draw takes), scale the text scale.
         * The label panel is panelHeight high and panelAspect * panelHeight wide (fractions of the
         * height), inset by insetX and insetY from corner (0 top-left, 1 top-right, 2 left edge at
         * alongY of the height, 3 bottom-right) of the picture inside its sep-wide margin, then
         * moved by offsetX and offsetY (half-heights).
         */
        @JvmStatic
        fun cornerAnchor(width: Float, height: Float, sep: Float, panelAspect: Float, panelHeight: Float,
                         insetX: Float, insetY: Float, alongY: Float, corner: Int,
                         offsetX: Float, offsetY: Float, scale: Float): FloatArray {
            val ar = width / height
            val panelW = panelAspect * panelHeight
            // Half-height units: the picture spans [-ar, ar] x [-1, 1] and the margin is 2*sep.
            val left = -ar + 2f * sep
            val right = ar - 2f * sep
            val top = -1f + 2f * sep
            val bottom = 1f - 2f * sep
            val x: Float
            val y: Float
            when (corner) {
                1 -> { x = right - 2f * insetX - panelW; y = top + 2f * insetY + panelHeight }
                2 -> { x = -ar + 2f * insetX; y = top + (bottom - top) * alongY }
                3 -> { x = right - 2f * insetX - panelW; y = bottom - 2f * insetY - panelHeight }
                else -> { x = left + 2f * insetX + panelW; y = top + 2f * insetY + panelHeight }
            }
            return floatArrayOf(x + offsetX, y + offsetY, scale)
        }
    }

    override fun getName() = "label_frame_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "border_label_frame"

    @Throws(EvalException::class)
    override fun getExternalBorders(args: HashMap<String, Value>): RectF {
        val s = getFloat("separation", args, 6.0f) * 0.01f
        return RectF(s, s, s, s)
    }

    override fun getExternalBordersPre(args: HashMap<String, PreValue>): RectF {
        val s = getFloatPreValue("separation", args, 6.0f) * 0.01f
        return RectF(s, s, s, s)
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Paper", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, DEFAULT_PAPER)))
        program.add("u_Ink", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color2", args, DEFAULT_INK)))
        program.add("u_Separation", GLFrameBufferWorker.FLOAT1, getFloat("separation", args, 6.0f) * 0.01f)
        program.add("u_Length", GLFrameBufferWorker.FLOAT1, getFloat("length", args, 6.0f) * 0.01f)
        program.add("u_Mode", GLFrameBufferWorker.INT1, getInt("mode", args, 6))
    }

    override fun copy(): Filter {
        val n = LabelFrameGL()
        copyChildren(n)
        return n
    }
}
