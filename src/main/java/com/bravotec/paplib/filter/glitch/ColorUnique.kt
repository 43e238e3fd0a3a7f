/*
 * Sets up one GPU shader pass over a source filter, using the program named by getProgramFileName.
 * completeProgram reads intensity, count and mode from the argument map and uploads them as
 * uniforms. When a source2 bitmap is present, it also binds that bitmap to texture unit 1 with a
 * transform that fits its aspect ratio to the output. The create factory fills in intensity,
 * count, mode and the model position, angle and scale, then calls initLocusFields. It sets no
 * source2, so the texture branch runs only if that argument is added later.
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

class ColorUnique : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 4))
        program.add("u_Mode", GLFrameBufferWorker.INT1, Filter.getInt("mode", args, 0))
        // A missing source2 key yields the null default and sends control to the else branch.
        val tex1 = Filter.getBitmap("source2", args, null)
        if (tex1 != null) {
            // Both ratios are width over height: an 800x400 bitmap gives 2.0, and a 1080x1920
            // output gives 0.5625. getFitTransform receives both, so the bitmap is placed for the
            // output's shape.
            val tex1AspectRatio = tex1.width.toFloat() / tex1.height
            program.addTextureRepeat(1, tex1, ImageTransformGL.getFitTransform(tex1AspectRatio, outWidth / outHeight, 0f, 0f, 1f, 0f).array)
        }
        else {
            // no second texture: all-zero transform
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, FloatArray(9))
        }
    }

    override fun getProgramFileName() = "glitch_color_unique"

    override fun copy(): Filter {
        val r = ColorUnique()
        copyChildren(r)
        return r
    }

    override fun getName() = "glitch_color_unique"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun doInverseModelTransform() = true

    override fun isIntensityBlendable() = true

    override fun mirrorTexture() = false

    companion object {
        /**
         * There is one uid per class, shared by every instance. getProgramUid returns it whatever
         * the args hold, so all ColorUnique filters report the same program id.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = ColorUnique::class.java.toString()
        @JvmStatic
        fun create(source : Filter, count : Int, angle: Float, scale: Float) : Filter {
            val r = ColorUnique()
            r.setArg("source", source)
            r.setArg("intensity", 100f)
            r.setArg("count", count)
            r.setArg("mode", 0)
            r.setArg("model_x", 0f)
            r.setArg("model_y", 0f)
            r.setArg("model_angle", angle)
            r.setArg("model_scale", scale)
            r.initLocusFields()
            return r
        }
    }
}
