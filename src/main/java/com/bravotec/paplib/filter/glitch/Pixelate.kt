/*
 * Configures a GPU filter that runs the glitch_pixelate program through the ImageGeomTransformGL
 * base. create places the model at the origin with zero angle and the given scale, attaches a
 * palette filter and a dithering amount, and then calls initLocusFields. completeProgram binds the
 * palette's bitmap as texture 1 and sends its pixel count as the colour count. It always uploads
 * the 4x4 dither table together with its dimensions and the dithering strength.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class Pixelate() : ImageGeomTransformGL() {

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = Pixelate::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, palette: Filter, scale: Float, dithering: Float): Filter {
            val pixelate = Pixelate()
            pixelate.setArg("source", source)
            pixelate.setArg("model_x", 0f)
            pixelate.setArg("model_y", 0f)
            pixelate.setArg("model_angle", 0f)
            pixelate.setArg("model_scale", scale)
            pixelate.setArg("palette", palette)
            pixelate.setArg("dithering", dithering)
            pixelate.initLocusFields()
            return pixelate
        }

        val pattern3x3 = floatArrayOf(-0.2f, 0.2f, -0.1f, 0.1f, -0.4f, 0.4f, -0.3f, 0.3f, 0.0f)
        // Dither offsets in steps of 1/17
        val pattern4x4 = floatArrayOf(
                -0.4117647f, 0.05882353f, -0.29411766f, 0.1764706f,
                0.29411766f, -0.1764706f, 0.4117647f, -0.05882353f,
                -0.23529412f, 0.23529412f, -0.3529412f, 0.11764706f,
                0.47058824f, 0.0f, 0.3529412f, -0.11764706f)
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val palette = getBitmap("palette", args)
        // Every palette pixel counts as one colour, so a 16x1 palette and a 4x4 palette both give
        // 16. With no bitmap, the count is 0 and no palette texture is bound.
        if (palette != null) {
            program.add("u_Palette", GLFrameBufferWorker.TEXTURE_NN, 1, palette)
            program.add("u_ColorCount", GLFrameBufferWorker.INT1, palette.width * palette.height)
        } else {
            program.add("u_ColorCount", GLFrameBufferWorker.INT1, 0)
        }
        // The table has 16 entries, matched by the width and height of 4 sent next. Changing the
        // table's size requires changing both of those ints with it.
        program.add("u_Dither", GLFrameBufferWorker.FLOATARRAY, pattern4x4)
        program.add("u_DitherWidth", GLFrameBufferWorker.INT1, 4)
        program.add("u_DitherHeight", GLFrameBufferWorker.INT1, 4)
        program.add("u_Dithering", GLFrameBufferWorker.FLOAT1, getFloat("dithering", args, 0.0f))
    }

    override fun getProgramFileName(): String = "glitch_pixelate"

    override fun copy(): Filter {
        val c = Pixelate()
        super.copyChildren(c)
        return c
    }

    override fun getName(): String = "glitch_pixelate"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun isIntensityBlendable(): Boolean = true
}
