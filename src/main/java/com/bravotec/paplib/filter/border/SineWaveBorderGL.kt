/*
 * Configures a GPU border filter. create fills a new instance with every argument it needs.
 * completeProgram later reads those arguments back, with fallbacks, and hands them to the
 * "border_sine_wave" program as uniforms. getExternalBorders and getExternalBordersPre report how
 * far the output reaches beyond the picture on each side: the first works from evaluated values,
 * the second from pre-values, and both use the same thickness and side args. Each side falls back
 * to thickness, so a single "left" arg widens only that side. All instances share one program id
 * from the companion.
 */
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
 * External border of color1 whose inner edge weaves as a sine wave; regularity 100 gives a
 * regular wave, lower values vary its amplitude by random_seed.
 */
class SineWaveBorderGL : ImageGeomTransformGL() {

    companion object {
        /**
         * Generated once when the companion is initialised. getProgramUid returns it for any args,
         * so every instance reports the same program id.
         */
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = SineWaveBorderGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, color: Int, thickness: Float): Filter {
            return SineWaveBorderGL().apply {
                setArg("source", source)
                setArg("color1", color)
                setArg("tex_x", 0.0f)
                setArg("tex_y", 0.0f)
                setArg("tex_scale", 1.0f)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_scale", 50.0f)
                setArg("model_angle", 0.0f)
                setArg("thickness", thickness)
                setArg("phase", 0.0f)
                setArg("random_seed", 0.0f)
                // Regularity 100 becomes u_Variability 0 in completeProgram, so a freshly created
                // filter draws a regular wave.
                setArg("regularity", 100.0f)
            }
        }
    }

    override fun getName() = "sine_wave_border_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "border_sine_wave"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun getExternalBorders(args: HashMap<String, Value>): RectF {
        // Missing sides inherit thickness. For example, thickness 5 with no side args gives 5 *
        // 0.0025 = 0.0125 on all four sides.
        val thickness = getFloat("thickness", args, 5.0f)
        return RectF(getFloat("left", args, thickness) * 0.0025f, getFloat("top", args, thickness) * 0.0025f,
                getFloat("right", args, thickness) * 0.0025f, getFloat("bottom", args, thickness) * 0.0025f)
    }

    /**
     * Keep this in step with getExternalBorders: same defaults, same 0.0025 factor.
     */
    override fun getExternalBordersPre(args: HashMap<String, PreValue>): RectF {
        val thickness = getFloatPreValue("thickness", args, 5.0f)
        return RectF(getFloatPreValue("left", args, thickness) * 0.0025f, getFloatPreValue("top", args, thickness) * 0.0025f,
                getFloatPreValue("right", args, thickness) * 0.0025f, getFloatPreValue("bottom", args, thickness) * 0.0025f)
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))
        // The defaults match getExternalBorders, but the uniforms are scaled by 0.01 rather than
        // 0.0025, so thickness 5 gives u_Left 0.05 against a border of 0.0125.
        val thickness = getFloat("thickness", args, 5.0f)
        program.add("u_Left", GLFrameBufferWorker.FLOAT1, getFloat("left", args, thickness) * 0.01f)
        program.add("u_Right", GLFrameBufferWorker.FLOAT1, getFloat("right", args, thickness) * 0.01f)
        program.add("u_Top", GLFrameBufferWorker.FLOAT1, getFloat("top", args, thickness) * 0.01f)
        program.add("u_Bottom", GLFrameBufferWorker.FLOAT1, getFloat("bottom", args, thickness) * 0.01f)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0.0f))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0.0f))
        // Inverted so the program receives a variability: regularity 100 gives 0 and regularity 70
        // gives 30.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100.0f - getFloat("regularity", args, 100.0f))
    }

    override fun copy(): Filter {
        // A fresh instance is filled by copyChildren. The program id lives in the companion, so
        // the copy reports the same one.
        val n = SineWaveBorderGL()
        copyChildren(n)
        return n
    }
}
