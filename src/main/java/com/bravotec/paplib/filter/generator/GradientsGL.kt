/*
 * Configures a GL gradient generator that needs no source bitmap. Both create() overloads store
 * one base color, a color_variability of 100, a posterize_cout of 256, a zero random_seed and
 * model placement args. completeProgram reads color1, posterize_cout, color_variability and
 * random_seed back and binds them as shader uniforms. The two overloads differ only in
 * model_scale. Every instance shares the program uid kept in the companion object.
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

class GradientsGL : ImageGeomTransformGL() {

    override fun requiresSourceBitmap() = false

    override fun isIntensityBlendable() = true

    /**
     * This name differs from the shader file name returned by getProgramFileName, so neither can
     * be derived from the other.
     */
    override fun getName(): String {
        return "gradients_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName() = "generator_gradients"

    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        val color1 = Filter.getInt("color1", args, 0xff888888.toInt())
        val posterize = Filter.getFloat("posterize_cout", args, 256.0f)
        program.apply {
            add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
            add("u_PosterizeCount", GLFrameBufferWorker.FLOAT1, posterize)
            // create() sets color_variability to 100, while the fallback passed here is 0.
            add("u_ColorVariability", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_variability", args, 0.0f))
            add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0.0f))
        }
    }

    override fun copy(): Filter {
        val ret = GradientsGL()
        copyChildren(ret)
        return ret
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GradientsGL::class.java.toString()

        @JvmStatic
        fun create(color1: Int, angle: Float): Filter {
            val ret = GradientsGL()
            ret.setArg("color1", color1)
                    .setArg("color_variability", 100.0f)
                    .setArg("model_x", 0.0f)
                    .setArg("model_y", 0.0f)
                    .setArg("model_scale", 1.0f)
                    .setArg("model_angle", angle)
                    .setArg("aspect_ratio", 1.0f)
                    .setArg("posterize_cout", 256.0f)
                    .setArg("random_seed", 0.0f)
            return ret
        }

        @JvmStatic
        fun create(color1: Int, angle: Float, scale: Float): Filter {
            val ret = GradientsGL()
            ret.setArg("color1", color1)
                    .setArg("color_variability", 100.0f)
                    .setArg("model_x", 0.0f)
                    .setArg("model_y", 0.0f)
                    .setArg("model_scale", scale)
                    .setArg("model_angle", angle)
                    .setArg("aspect_ratio", 1.0f)
                    .setArg("posterize_cout", 256.0f)
                    .setArg("random_seed", 0.0f)
            return ret
        }
    }

}
