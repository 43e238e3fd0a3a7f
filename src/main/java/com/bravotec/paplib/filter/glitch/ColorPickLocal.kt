/*
 * Sets up a GPU glitch filter that runs the glitch_color_pick_local shader on a source filter.
 * completeProgram copies intensity, phase, mode and count from the args map into uniforms. When a
 * source2 bitmap is present, it passes that bitmap to addTextureRepeat with a transform fitted to
 * the output aspect ratio. The companion create sets those args with intensity 100, then model
 * position, angle and scale for the ImageGeomTransformGL base, and finally calls initLocusFields.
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

class ColorPickLocal : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = "glitch_color_pick_local"

    override fun copy(): Filter {
        val result = ColorPickLocal()
        copyChildren(result)
        return result
    }

    override fun getName(): String {
        return "glitch_color_pick_local"
    }

    /**
     * The class-wide uid is returned whatever args are passed, so all instances and their copies
     * share one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long  {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                        outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, Filter.getFloat("phase", args, 0f))
        // Unlike u_Count, mode is read with getFloat and sent as a FLOAT1 uniform, which matches
        // the 0f that create stores.
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, Filter.getFloat("mode", args, 0f))
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 4))

        val source2 = Filter.getBitmap("source2", args, null)
        if (source2 != null) {
            // Use src fit to output size
            val srcAR = source2!!.width.toFloat() / source2!!.height
            val dstAR = outWidth / outHeight
            val srcTransform = ImageTransformGL.getFitTransform(srcAR, dstAR, 0f, 0f, 1f, 0f).array
            program.addTextureRepeat(1, source2, srcTransform)
        } else {
            // With no source2, u_Tex1Transform is filled with a zero 3x3 matrix instead.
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
        val TAG = ColorPickLocal::class.java.toString()

        @JvmStatic
        fun create(source: Filter, count: Int, angle: Float, scale: Float): Filter {
            val result = ColorPickLocal()
            result.setArg("source", source)
            result.setArg("intensity", 100f)
            result.setArg("phase", 0f)
            result.setArg("mode", 0f)
            result.setArg("count", count)
            result.setArg("model_x", 0f)
            result.setArg("model_y", 0f)
            result.setArg("model_angle", angle)
            result.setArg("model_scale", scale)
            // initLocusFields runs only after every arg has been set, including model position,
            // angle and scale.
            result.initLocusFields()
            return result
        }
    }
}
