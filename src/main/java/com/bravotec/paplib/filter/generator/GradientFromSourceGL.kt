/*
 * Configures a GL gradient generator that stores another filter under the source key. create()
 * sets that filter, matching model and view transforms, a posterize_cout, a hue and a distortion.
 * completeProgram binds one color, the posterize_cout, color variability, hue and distortion as
 * shader uniforms. The program uid is kept in the companion object and shared by all instances.
 */
package com.bravotec.paplib.filter.generator

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class GradientFromSourceGL : ImageGeomTransformGL() {

    override fun requiresSourceBitmap() = false

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return "generator_gradient_from_source"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String = "generator_gradient_from_source"

    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // 0xff888888 is a Long literal beyond Int range; toInt() keeps its bits, giving -7829368,
        // an opaque mid grey in ARGB.
        val color1 = Filter.getInt("color1", args, 0xff888888.toInt())
        // The key is spelled posterize_cout here and in create(), so both places must change
        // together.
        val posterize = Filter.getFloat("posterize_cout", args, 256.0f)
        program.apply {
            add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
            add("u_PosterizeCount", GLFrameBufferWorker.FLOAT1, posterize)
            add("u_ColorVariability", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_variability", args, 0.0f))
            add("u_Hue", GLFrameBufferWorker.FLOAT1, Filter.getFloat("hue", args, 0.0f))
            add("u_Distortion", GLFrameBufferWorker.FLOAT1, Filter.getFloat("distortion", args, 0.0f))
        }
    }

    override fun copy(): Filter {
        val ret = GradientFromSourceGL()
        copyChildren(ret)
        return ret
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GradientFromSourceGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, angle: Float, scale: Float): Filter {
            val ret = GradientFromSourceGL()
            // The model and view transforms receive the same scale and angle. color1 is not set
            // here, which leaves it to the grey value passed as the fallback in completeProgram.
            ret.setArg("source", source)
                    .setArg("color_variability", 100.0f)
                    .setArg("distortion", 0.0f)
                    .setArg("model_x", 0.0f)
                    .setArg("model_y", 0.0f)
                    .setArg("model_scale", scale)
                    .setArg("model_angle", angle)
                    .setArg("view_x", 0.0f)
                    .setArg("view_y", 0.0f)
                    .setArg("view_scale", scale)
                    .setArg("view_angle", angle)
                    .setArg("aspect_ratio", 1.0f)
                    .setArg("posterize_cout", 256.0f)
                    .setArg("hue", 0.0f)
            return ret
        }
    }

}
