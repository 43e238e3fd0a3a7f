/*
 * Feeds the stat_gradient_normals2 shader a three-colour variant of the gradient-normals setup. On
 * top of the count, thickness, dampening and style uniforms, it adds a phase angle, a gradient
 * blend and a variability amount. The factories store defaults in the argument map and call
 * initLocusFields last. completeProgram reads each argument back at evaluation time with its own
 * fallback and uploads it as a uniform. An optional second bitmap is bound to texture unit 1 with
 * an aspect-fit transform; otherwise an all-zero texture matrix is supplied.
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

class PostImpressionism internal constructor() : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, Filter.getFloat("count", args, 2f))
        // thickness falls back to the inverse of thinness
        val thinness = Filter.getFloat("thinness", args, 0.1f)
        // The 1/thinness fallback is evaluated even when thickness exists; the default thinness of
        // 0.1 yields 10.
        val thickness = Filter.getFloat("thickness", args, 1f / thinness)
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, thickness)


        val color1 = Filter.getInt("color1", args, Color.BLACK)
        // color2 defaults to black like color1, so when none of the colours are set, only color3
        // differs.
        val color2 = Filter.getInt("color2", args, Color.BLACK)
        val color3 = Filter.getInt("color3", args, Color.WHITE)
        val dampening = Filter.getFloat("dampening", args, 20f)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color2))
        program.add("u_Color3", GLFrameBufferWorker.FLOAT4, colorToFloat4(color3))
        // The value is squared and scaled: dampening 20 uploads 0.04, and 30 uploads 0.09.
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening * dampening * 0.0001f)
        val mode = Filter.getFloat("mode", args, 0f)
        program.add("u_Style", GLFrameBufferWorker.FLOAT1, mode)
        // Argument and uniform names differ here: phase feeds u_Angle, blend feeds u_Gradient and
        // variability feeds u_Variability. Each defaults to 0 when absent.
        program.add("u_Angle", GLFrameBufferWorker.FLOAT1, Filter.getFloat("phase", args, 0f))
        program.add("u_Gradient", GLFrameBufferWorker.FLOAT1, Filter.getFloat("blend", args, 0f))
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, Filter.getFloat("variability", args, 0f))

        val bitmap2 = Filter.getBitmap("source2", args, null)
        if (bitmap2 != null) {
            // Float division keeps fractional ratios: 1000x600 gives about 1.67 instead of 1.
            val bAr = bitmap2.width.toFloat() / bitmap2.height
            val transformTex1 = ImageTransformGL.getFitTransform(bAr, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, bitmap2, transformTex1.array)
        } else {
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f))
        }
    }

    override fun getProgramFileName(): String {
        return "stat_gradient_normals2"
    }

    override fun copy(): Filter {
        val filter = PostImpressionism()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return "stat_gradient_normals2"
    }

    /**
     * One companion uid serves all instances and all argument sets.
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

        val TAG = PostImpressionism::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, blurred: Filter?, count: Int, color1: Int, color2: Int, color3: Int): Filter {
            val tnormals = PostImpressionism()
            tnormals.setArg("source", source)
            tnormals.setArg("source2", blurred)
            tnormals.setArg("count", Constant(count))
            tnormals.setArg("color1", color1)
            tnormals.setArg("color2", color2)
            tnormals.setArg("color3", color3)
            tnormals.setArg("thickness", 10f)
            tnormals.setArg("mode", 0f)
            tnormals.setArg("dampening", 20f)
            // model_scale is 100 here, against 40 in the GradientNormals factories.
            tnormals.setArg("model_scale", 100f)
            tnormals.setArg("model_x", 0f)
            tnormals.setArg("model_y", 0f)
            tnormals.setArg("model_angle", 0f)
            tnormals.setArg("phase", 0f)
            // create stores blend 20, although completeProgram falls back to 0. Filters built here
            // therefore upload u_Gradient 20 unless blend is changed.
            tnormals.setArg("blend", 20f)
            tnormals.setArg("variability", 0f)
            tnormals.initLocusFields()
            return tnormals
        }

        @JvmStatic
        fun createWithThinness(source: Filter?, blurred: Filter?, count: Int, color1: Int, color2: Int, color3: Int): Filter {
            val tnormals = PostImpressionism()
            tnormals.setArg("source", source)
            tnormals.setArg("source2", blurred)
            tnormals.setArg("count", Constant(count))
            tnormals.setArg("color1", color1)
            tnormals.setArg("color2", color2)
            tnormals.setArg("color3", color3)
            tnormals.setArg("thinness", 0.1f)
            tnormals.setArg("mode", 0f)
            tnormals.setArg("dampening", 20f)
            tnormals.setArg("model_scale", 100f)
            tnormals.setArg("model_x", 0f)
            tnormals.setArg("model_y", 0f)
            tnormals.setArg("model_angle", 0f)
            tnormals.setArg("phase", 0f)
            tnormals.setArg("blend", 20f)
            tnormals.setArg("variability", 0f)
            tnormals.initLocusFields()
            return tnormals
        }
    }
}
