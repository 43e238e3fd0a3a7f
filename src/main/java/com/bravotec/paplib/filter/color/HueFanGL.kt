/*
 * Binds a per-pixel hue fan shader whose placement is set by a model transform. completeProgram
 * sends intensity, saturation and count as floats. It then builds a 3 by 3 matrix from model_x,
 * model_y, model_scale and model_angle and passes it as u_ModelTransform. create sets position 0,
 * scale 1, count 1 and saturation 0 but never sets model_angle, so the angle falls back to 0 here.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class HueFanGL : ImagePerPixelTransformGL() {

    override fun getName(): String {
        return "hue_fan_gl"
    }

    override fun getProgramFileName(): String {
        return "color_hue_fan"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 0f))
        // count is a float uniform here and defaults to 0 when absent, although create stores 1.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 0f))
        val x = getFloat("model_x", args, 0f)
        val y = getFloat("model_y", args, 0f)
        // Scale defaults to 1 while the other model values default to 0, matching the values
        // create stores.
        val scaleX = getFloat("model_scale", args, 1f)
        val angle = getFloat("model_angle", args, 0f)
        // getTransform takes its arguments in the order x, y, scale, angle, and its array is
        // passed as the MATRIX3 uniform.
        program.add("u_ModelTransform", GLFrameBufferWorker.MATRIX3, ImageTransformGL.getTransform(x, y, scaleX, angle).array)
    }

    override fun copy(): Filter {
        val filter = HueFanGL()
        copyChildren(filter)
        return filter
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = HueFanGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            val filter = HueFanGL()
            filter.setArg("source", source)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", 1f)
            filter.setArg("intensity", intensity)
            filter.setArg("count", 1f)
            filter.setArg("saturation", 0f)
            return filter
        }
    }
}
