/*
 * Sets up a GPU glitch filter that runs the glitch_color_pick_origin shader on a source filter.
 * completeProgram turns intensity, phase, count and mode from the args map into uniforms. If a
 * source2 bitmap is present, it passes it to addTextureRepeat with index 1 and a transform fitted
 * to the output aspect ratio; otherwise it sets a zero u_Tex1Transform. The companion create
 * stores those args with the model position, angle and scale, and then calls initLocusFields.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class ColorPickOrigin : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = "glitch_color_pick_origin"

    /**
     * copyChildren fills the new instance from this one, and the copy reports the same class-wide
     * uid.
     */
    override fun copy(): Filter {
        val result = ColorPickOrigin()
        copyChildren(result)
        return result
    }

    override fun getName(): String {
        return "glitch_color_pick_origin"
    }

    /**
     * Ignores args and returns the uid created once for the class, so every instance maps to the
     * same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long  {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                        outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Missing args fall back to intensity 0, phase 0, count 4 and mode 0, while create sets
        // intensity to 100.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, Filter.getFloat("phase", args, 0f))
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 4))
        program.add("u_Mode", GLFrameBufferWorker.INT1, Filter.getInt("mode", args, 0))

        val source2 = Filter.getBitmap("source2", args, null)
        // When source2 is given, its aspect ratio is fitted to the output's. For example, an
        // 800x400 bitmap gives 2.0 against 0.5625 for a 1080x1920 output.
        if (source2 != null) {
            // Use src fit to output size
            val srcAR = source2!!.width.toFloat() / source2!!.height
            val dstAR = outWidth / outHeight
            val srcTransform = ImageTransformGL.getFitTransform(srcAR, dstAR, 0f, 0f, 1f, 0f).array
            program.addTextureRepeat(1, source2, srcTransform)
        } else {
            // With no source2, the matrix uniform is still set, to a zero 3x3.
            val dummyTransform = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, dummyTransform)
        }
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun mirrorTexture(): Boolean {
        return false
    }


    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = ColorPickOrigin::class.java.toString()

        @JvmStatic
        fun create(source: Filter, mode: Int, count: Int, angle: Float, scale: Float): Filter {
            val result = ColorPickOrigin()
            result.setArg("source", source)
            result.setArg("intensity", 100f)
            result.setArg("phase", 0f)
            result.setArg("phase2", 0f)
            result.setArg("count", count)
            result.setArg("mode", mode)
            result.setArg("model_x", 0f)
            result.setArg("model_y", 0f)
            result.setArg("model_angle", angle)
            result.setArg("model_scale", scale)
            result.initLocusFields()
            return result
        }
    }
}
