/*
 * Configures a GL linear gradient between two colors that needs no source bitmap. create() stores
 * both ARGB colors, model placement args and a posterize_cout of 256 on a new instance.
 * completeProgram binds the two colors and the posterize_cout as shader uniforms and does not read
 * the placement args. Both create overloads produce the same args apart from model_scale, and all
 * instances share one program uid.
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

class LinearGradientGL : ImageGeomTransformGL() {

    override fun requiresSourceBitmap() = false

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return "linear_gradient_gl"
    }

    /**
     * Returns the companion uid, which is generated once for the class and does not depend on
     * args, so copies made by copy() report the same value.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName() = "generator_linear_gradient"

    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // The fallbacks run from opaque black (0xff000000, -16777216 as Int) to opaque white
        // (0xffffffff, -1 as Int). toInt() is needed because both literals exceed Int range and
        // are typed as Long.
        val color1 = Filter.getInt("color1", args, 0xff000000.toInt())
        val color2 = Filter.getInt("color2", args, 0xffffffff.toInt())
        val posterize = Filter.getFloat("posterize_cout", args, 256.0f)
        program.apply {
            add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
            add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color2))
            add("u_PosterizeCount", GLFrameBufferWorker.FLOAT1, posterize)
        }
    }

    override fun copy(): Filter {
        val ret = LinearGradientGL()
        copyChildren(ret)
        return ret
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = LinearGradientGL::class.java.toString()

        @JvmStatic
        fun create(color1: Int, color2: Int, angle: Float): Filter {
            val ret = LinearGradientGL()
            ret.setArg("color1", color1)
                    .setArg("color2", color2)
                    .setArg("model_x", 0.0f)
                    .setArg("model_y", 0.0f)
                    .setArg("model_scale", 1.0f) // models are square and centered
                    .setArg("model_angle", angle)
                    .setArg("aspect_ratio", 1.0f)
                    .setArg("posterize_cout", 256.0f)
            return ret
        }

        @JvmStatic
        fun create(color1: Int, color2: Int, angle: Float, scale: Float): Filter {
            val ret = LinearGradientGL()
            ret.setArg("color1", color1)
                    .setArg("color2", color2)
                    .setArg("model_x", 0.0f)
                    .setArg("model_y", 0.0f)
                    .setArg("model_scale", scale) // models are square and centered
                    .setArg("model_angle", angle)
                    .setArg("aspect_ratio", 1.0f)
                    .setArg("posterize_cout", 256.0f)
            return ret
        }
    }

}
