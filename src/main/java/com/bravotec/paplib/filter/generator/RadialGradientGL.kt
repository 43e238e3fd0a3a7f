/*
 * Configures a GPU radial gradient drawn by the shader program "generator_radial_gradient" without
 * a source bitmap. completeProgram reads two colours, a posterize count and a hardness from the
 * argument map and sends them as uniforms. The two create overloads differ only in whether the
 * caller picks the translation, scale and hardness. Both set angle 0, aspect ratio 1 and
 * posterize_cout 256. copy builds a new instance through copyChildren, and all instances share the
 * companion uid as their program id.
 */
package com.bravotec.paplib.filter.generator

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class RadialGradientGL : ImageGeomTransformGL() {

    override fun getName(): String = "radial_gradient_gl"

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * Same id for any args, since the uniforms do not change which program file is used.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String = "generator_radial_gradient"

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        val color1 = Filter.getInt("color1", args, 0xFF000000.toInt())!!
        val color2 = Filter.getInt("color2", args, 0xFFFFFFFF.toInt())!!
        // Read under the key posterize_cout and sent as u_PosterizeCount; both create overloads
        // store 256, equal to the fallback.
        val posterize_cout = Filter.getFloat("posterize_cout", args, 256.0f)!!
        val hardness = Filter.getFloat("hardness", args, 50.0f)!!

        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, color1.colorToFloat4())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, color2.colorToFloat4())
        program.add("u_PosterizeCount", GLFrameBufferWorker.FLOAT1, posterize_cout)
        program.add("u_Hardness", GLFrameBufferWorker.FLOAT1, hardness)
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    /**
     * Creates a fresh RadialGradientGL and hands it to copyChildren. The companion uid is not per
     * instance, so the copy reports the same program id.
     */
    override fun copy(): Filter {
        val filter = RadialGradientGL()
        copyChildren(filter)
        return filter
    }

    companion object {
        // generate an uid for this filter
        internal var uid = GLUtilities.generateUid()
        val TAG: String = RadialGradientGL::class.java.toString()

        @JvmStatic
        fun create(color1: Int, color2: Int): Filter {
            val filter = RadialGradientGL()
            filter.setArg("color1", color1)
            filter.setArg("color2", color2)

            // default arguments
            filter.setArg("model_x", 0.0f)
            filter.setArg("model_y", 0.0f)
            filter.setArg("model_scale", 1.0f)
            filter.setArg("model_angle", 0.0f)
            filter.setArg("aspect_ratio", 1.0f)
            filter.setArg("posterize_cout", 256.0f)
            filter.setArg("hardness", 50.0f)

            return filter

        }

        /**
         * Positioned variant: the caller sets translation, scale and hardness, while angle stays 0
         * and aspect ratio stays 1.
         */
        @JvmStatic
        fun create(color1: Int, color2: Int, tx: Float, ty: Float, scale: Float, hardness: Float): Filter {
            val filter = RadialGradientGL()
            filter.setArg("color1", color1)
            filter.setArg("color2", color2)

            // default arguments
            filter.setArg("model_x", tx)
            filter.setArg("model_y", ty)
            filter.setArg("model_scale", scale)
            filter.setArg("model_angle", 0.0f)
            filter.setArg("aspect_ratio", 1.0f)
            filter.setArg("posterize_cout", 256.0f)
            filter.setArg("hardness", hardness)

            return filter

        }
    }

}
