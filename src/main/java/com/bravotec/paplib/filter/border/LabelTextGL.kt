/*
 * Stamps one or two pseudo-random serial-style labels onto a copy of the source bitmap. eval reads
 * the seed, mode, separation and colour, gets an anchor array from LabelFrameGL.cornerAnchor, and
 * passes it with a label from randomLabel to draw, which sizes, places and rotates the text on a
 * Canvas over the copy. Frame settings such as mode, separation and offsets come from the source
 * filter's args through frameFloat. Seed, colour and panel aspect come from this filter's args.
 * The typeface is loaded once and cached in the companion, so every instance shares it.
 */
package com.bravotec.paplib.filter.border

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageTransform
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.math.ceil
import kotlin.random.Random

class LabelTextGL : ImageTransform() {
    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG: String = LabelTextGL::class.java.toString()
        const val ARG_PANEL_ASPECT = "label_panel_aspect"
        const val VERTICAL_SCALE = 0.22f
        const val VERTICAL_ANGLE = 1.5707963f

        @JvmStatic
        fun create(source: Filter, color: Int): Filter {
            return LabelTextGL().also {
                it.setArg("source", source)
                it.setArg("mode", 6)
                it.setArg("separation", 6f)
                it.setArg("random_seed", 7f)
                it.setArg("color1", color)
                it.setArg(ARG_PANEL_ASPECT, 2.2f)
                it.setArg("offset_x", 0f)
                it.setArg("offset_y", 0f)
                it.setArg("scale_x", 0.32f)
            }
        }

        private fun randomDigits(random: Random, n: Int) = (0 until n).map { random.nextInt(10).toString() }.joinToString("")
        private fun randomLetters(random: Random, n: Int) = (0 until n).map { ('A' + random.nextInt(26)).toString() }.joinToString("")

        /**
         * Deterministic label text from a seed and a variant; empty when not visible.
         */
        @JvmStatic
        fun randomLabel(seed: Int, variant: Int, visible: Boolean): String {
            if (!visible) return ""
            // The same seed and variant always give the same text, so each re-evaluation redraws
            // identical labels; for example, seed 7 with variant 0 seeds Random with 924, and with
            // variant 1 it seeds 1901.
            val r = Random(seed * 131 + variant * 977 + 7)
            // The first draw picks one of six formats, and each later draw fills digits or letters
            // in call order, so reordering the pieces changes the text.
            return when (r.nextInt(6)) {
                0 -> "${randomDigits(r, 2)}.${randomDigits(r, 1)}-${randomLetters(r, 2)}${randomDigits(r, 2)}"
                1 -> "${randomLetters(r, 2)}-${randomDigits(r, 6)}"
                2 -> "SN ${randomDigits(r, 7)}"
                3 -> "REV ${randomDigits(r, 1)}.${randomDigits(r, 1)}-${randomDigits(r, 2)}"
                4 -> "${randomLetters(r, 2)}-${randomDigits(r, 3)}-${randomLetters(r, 2)}"
                else -> "20${randomDigits(r, 2)}.${randomDigits(r, 3)}"
            }
        }

        private var font: Typeface? = null
    }

    /** Draws [label] at the anchor given by [scale] (x, y offsets and text size), rotated by
     *  [vertical] radians; centred unless [leftAnchored]. */
    private fun draw(
        canvas: Canvas,
        evalContext: EvalContext,
        label: String,
        mainColor: Int,
        width: Float,
        height: Float,
        scale: FloatArray,
        vertical: Float,
        leftAnchored: Boolean = false
    ) {
        // An empty label, as randomLabel returns when not visible, draws nothing.
        if (label.isEmpty()) return

        val p = TextPaint().also {
            it.isAntiAlias = true
            it.color = mainColor
            it.typeface = getFont(evalContext)
        }

        val baseDim = height
        // Text size scales with bitmap height: scale[2] of 0.32 on a 1000 px tall bitmap gives
        // 0.32 * 0.075 * 1000 = 24 px.
        p.textSize = scale[2] * .075f * baseDim

        // The layout width is the measured text width rounded up plus one pixel, so the label
        // stays on one line.
        val w = ceil(p.measureText(label).toDouble()).toInt() + 1
        val sl: StaticLayout = StaticLayout.Builder
            .obtain(label, 0, label.length, p, w)
            .build()
        // The transforms apply in order: offset by half the anchor values times height, move to
        // the bitmap centre, rotate, then shift so the layout's centre (or its left-middle when
        // leftAnchored) lands on that point; restore undoes them before the next draw.
        canvas.save()
        canvas.translate(scale[0] * .5f * baseDim, scale[1] * .5f * baseDim)
        canvas.translate(width * .5f, height * .5f)
        canvas.rotate((vertical * 180f / Math.PI).toFloat())
        canvas.translate(if (leftAnchored) 0f else -sl.width * .5f, -sl.height * .5f)
        sl.draw(canvas)
        canvas.restore()
    }

    /**
     * Reads a frame setting from the source filter rather than this one, and falls back to the
     * default when there is no source filter.
     */
    private fun frameFloat(key: String, defaultValue: Float): Float =
        getArg("source")?.getArgAsFloat(key, defaultValue) ?: defaultValue

    /**
     * Loads the asset font on first use; later calls return the companion cache.
     */
    private fun getFont(evalContext: EvalContext): Typeface {
        val cached = font
        if (cached != null) return cached
        val typeface = Typeface.createFromAsset(evalContext.context.applicationContext.assets, "fonts/Oswald-Regular.ttf")
        font = typeface
        return typeface
    }

    @Throws(EvalException::class)
    override fun eval(
        task: Task?, source: Bitmap?, sx: Float, sy: Float,
        args: HashMap<String, Value>, sha1sig: String?, evalContext: EvalContext
    ): Bitmap {
        source ?: throw EvalException()

        // Draws on a mutable ARGB_8888 copy, so the input bitmap is left untouched.
        val bitmap = source.copy(Bitmap.Config.ARGB_8888, true)

        val seed = Math.round(Filter.getFloat("random_seed", args, 7f))
        val mode = Math.round(frameFloat("mode", 6f))
        // Separation is in percent: 6 becomes 0.06.
        val sep = frameFloat("separation", 6f) * .01f
        val mainColor = Filter.getInt("color1", args, Color.BLACK)
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        val canvas = Canvas(bitmap)

        // Horizontal label in the top-left corner.
        val serialSlot = LabelFrameGL.cornerAnchor(width, height, sep,
            Filter.getFloat(ARG_PANEL_ASPECT, args, 2.2f), 0.17f, 0.03f, 0.03f, 0f,
            0, frameFloat("offset_x", 0f), frameFloat("offset_y", 0f),
            frameFloat("scale_x", 0.32f))
        draw(canvas, evalContext, randomLabel(seed, 0, true), mainColor, width, height, serialSlot, 0f)
        // Modes with bit 2 set also get a vertical label.
        if (mode / 4 % 2 == 1) {
            // Strip length is also in percent, and its vTextStart result is passed on to
            // cornerAnchor.
            val stripW = frameFloat("length", 6f) * .01f
            val textW = LabelFrameGL.vTextStart(stripW)
            val verticalSlot = LabelFrameGL.cornerAnchor(width, height, sep, 0f, 0.0f, 0f, textW, 0.5f,
                2, 0f, 0f, VERTICAL_SCALE)
            // VERTICAL_ANGLE is π/2, so this second label, variant 1, is turned 90 degrees and
            // anchored at its left edge rather than its centre.
            draw(canvas, evalContext, randomLabel(seed, 1, true), mainColor, width, height, verticalSlot, VERTICAL_ANGLE, leftAnchored =  true)
        }

        return bitmap
    }

    public override fun copy(): Filter {
        val ret = LabelTextGL()
        copyChildren(ret)
        return ret
    }

    override fun getName() = "border_label_text"
}
