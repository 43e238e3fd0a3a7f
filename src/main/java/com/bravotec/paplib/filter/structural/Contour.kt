/*
 * Builds a two-colour contour filter from a source image and an optional second bitmap, which
 * create receives as a blurred filter. create stores the arguments. completeProgram reads them
 * back at evaluation time and turns them into uniforms for the stat_contour shader, falling back
 * to count 2, thickness 10, black and white when an argument is missing. If the second bitmap is
 * present, it is bound as texture unit 1 with a fit transform built from its aspect ratio and the
 * output's.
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

class Contour internal constructor() : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, Filter.getFloat("count", args, 2f))
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("thickness", args, 10f))
        val color1 = Filter.getInt("color1", args, Color.BLACK)
        val color2 = Filter.getInt("color2", args, Color.WHITE)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color2))

        val bitmap2 = Filter.getBitmap("source2", args, null)
        if (bitmap2 != null) {
            // The aspect ratio is width over height. toFloat keeps the division from truncating:
            // 1000x600 gives about 1.67 rather than 1. For comparison, a 1080x1920 output gives
            // 0.5625.
            val bAr = bitmap2.width.toFloat() / bitmap2.height
            val transformTex1 = ImageTransformGL.getFitTransform(bAr, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, bitmap2, transformTex1.array)
        } else {
            // Without a second bitmap, the texture-1 transform is an all-zero 3x3 matrix, which
            // maps every coordinate to zero.
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f))
        }
    }

    override fun getProgramFileName(): String {
        return "stat_contour"
    }

    override fun copy(): Filter {
        val filter = Contour()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return "stat_contour"
    }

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

        val TAG = Contour::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, blurred: Filter?, count: Int, color1: Int, color2: Int): Filter {
            val Contour = Contour()
            Contour.setArg("source", source)
            Contour.setArg("source2", blurred)
            // count is wrapped in Constant, while the colours and thickness are passed as raw
            // values. completeProgram reads count with getFloat and uploads it as a FLOAT1
            // uniform.
            Contour.setArg("count", Constant(count))
            Contour.setArg("color1", color1)
            Contour.setArg("color2", color2)
            Contour.setArg("thickness", 10f)
            Contour.initLocusFields()
            return Contour
        }
    }
}
