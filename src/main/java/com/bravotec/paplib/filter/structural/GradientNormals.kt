/*
 * Sets up the stat_gradient_normals shader over a source image and an optional second bitmap. The
 * shader gets two colours, a count, a stroke thickness, a dampening strength and a style mode. The
 * two factories differ only in storing thickness 10 or thinness 0.1. completeProgram derives the
 * thickness uniform from whichever is present, so both give 10 by default. Arguments are read back
 * from the map at evaluation time, each with its own default, and the optional bitmap is bound as
 * texture 1 under an aspect-fit transform.
 */
package com.bravotec.paplib.filter.structural

import android.graphics.Color

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GradientNormals internal constructor() : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, Filter.getFloat("count", args, 2f))
        // thickness falls back to the inverse of thinness
        val thinness = Filter.getFloat("thinness", args, 0.1f)
        // The fallback 1/thinness is computed before the lookup, so it is evaluated even when
        // thickness is set. With thinness 0.1 it gives 10. A thinness of 0 would yield Infinity,
        // and that value is used only when no thickness argument exists.
        val thickness = Filter.getFloat("thickness", args, 1f / thinness)
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, thickness)


        val color1 = Filter.getInt("color1", args, Color.BLACK)
        val color2 = Filter.getInt("color2", args, Color.WHITE)
        val dampening = Filter.getFloat("dampening", args, 20f)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color2))
        // Dampening is squared and scaled before upload: the default 20 becomes 20*20*0.0001 =
        // 0.04, and 10 becomes 0.01.
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening * dampening * 0.0001f)
        val mode = Filter.getFloat("mode", args, 0f)
        // The mode argument is uploaded under the uniform name u_Style.
        program.add("u_Style", GLFrameBufferWorker.FLOAT1, mode)

        val bitmap2 = Filter.getBitmap("source2", args, null)
        if (bitmap2 != null) {
            val bAr = bitmap2.width.toFloat() / bitmap2.height
            val transformTex1 = ImageTransformGL.getFitTransform(bAr, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, bitmap2, transformTex1.array)
        } else {
            // Without a second bitmap, the texture-1 transform is an all-zero matrix.
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f))
        }
    }

    override fun getProgramFileName(): String {
        return "stat_gradient_normals"
    }

    override fun copy(): Filter {
        val filter = GradientNormals()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return "stat_gradient_normals"
    }

    /**
     * All instances share one companion uid, regardless of args.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {

        internal var uid: Long = GLUtilities.generateUid()

        val TAG = GradientNormals::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, blurred: Filter?, count: Int, color1: Int, color2: Int): Filter {
            val tnormals = GradientNormals()
            tnormals.setArg("source", source)
            tnormals.setArg("source2", blurred)
            tnormals.setArg("count", Constant(count))
            tnormals.setArg("color1", color1)
            tnormals.setArg("color2", color2)
            tnormals.setArg("thickness", 10f)
            tnormals.setArg("mode", 0f)
            tnormals.setArg("dampening", 20f)
            tnormals.setArg("model_scale", 40f)
            tnormals.setArg("model_x", 0f)
            tnormals.setArg("model_y", 0f)
            tnormals.setArg("model_angle", 0f)

            tnormals.initLocusFields()
            return tnormals
        }

        @JvmStatic
        fun createWithThinness(source: Filter?, blurred: Filter?, count: Int, color1: Int, color2: Int): Filter {
            val tnormals = GradientNormals()
            tnormals.setArg("source", source)
            tnormals.setArg("source2", blurred)
            tnormals.setArg("count", Constant(count))
            tnormals.setArg("color1", color1)
            tnormals.setArg("color2", color2)
            tnormals.setArg("thinness", 0.1f)
            tnormals.setArg("mode", 0f)
            tnormals.setArg("dampening", 20f)
            tnormals.setArg("model_scale", 40f)
            tnormals.setArg("model_x", 0f)
            tnormals.setArg("model_y", 0f)
            tnormals.setArg("model_angle", 0f)

            tnormals.initLocusFields()
            return tnormals
        }
    }
}
