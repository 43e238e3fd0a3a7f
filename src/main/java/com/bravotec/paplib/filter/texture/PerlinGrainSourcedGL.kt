/*
 * Extends the grain filter with an optional second image. completeProgram passes a signed, squared
 * intensity and a count. When a "source2" bitmap is present, it is bound as texture 1 with a
 * matrix that fits its aspect ratio to the output. create stores both source filters plus model
 * position, scale and angle keys, and one uid is shared by all instances.
 */
package com.bravotec.paplib.filter.texture

import android.graphics.Bitmap

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class PerlinGrainSourcedGL : ImageGeomTransformGL() {

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val intensity = Filter.getFloat("intensity",  args, defaultIntensity)
        val count = Filter.getInt("count",  args, 3)
        // signum keeps the direction of the intensity: 5 gives 0.25 and -5 gives -0.25.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Math.signum(intensity) * intensity * intensity * 0.01f)
        program.add("u_Count", GLFrameBufferWorker.INT1, count)

        // With no source2 bitmap in the arguments, the block below is skipped and no second
        // texture is added.
        val source2: Bitmap? = Filter.getBitmap("source2", args, null)
        source2?.let {
            // Ratios are width over height; for a 200x100 bitmap on a 100x100 output, imageRatio
            // is 2 and viewRatio is 1, and the fit transform is built from those two values.
            val imageRatio = it.width.toFloat() / it.height.toFloat()
            val viewRatio = outWidth / outHeight
            val matrix = ImageTransformGL.getFitTransform(imageRatio, viewRatio, 0f, 0f, 1f, 0f)
            program.addTextureRepeatNN(1, it, matrix.array)
        }
    }

    override fun getProgramFileName(): String {
        return "texture_perlin_grain_sourced"
    }

    override fun copy(): Filter {
        val ret = PerlinGrainSourcedGL()
        copyChildren(ret)
        return ret
    }

    override fun getName(): String {
        return "perlin_grain_sourced_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable() = true

    companion object {
        val TAG = PerlinGrainSourcedGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, source2: Filter, intensity: Float, scale: Float, count: Int): Filter {
            val ret = PerlinGrainSourcedGL()
            ret.setArg("source", source)
            ret.setArg("source2", source2)
            ret.setArg("intensity", intensity)
            ret.setArg("model_x", 0.0f)
            ret.setArg("model_y", 0.0f)
            ret.setArg("model_scale", scale)
            ret.setArg("model_angle", 0.0f)
            ret.setArg("count", count)
            return ret
        }
    }

}
