/*
 * Sets up a two-input GPU filter for the "color_gradient_map" program. create stores the picture,
 * the palette as source2, and full intensity. completeProgram sends the intensity and, when the
 * palette bitmap is present, binds it to texture unit 1 with a transform that fits its aspect
 * ratio to the output's. Without a palette bitmap, a zero matrix is sent in place of that texture
 * transform.
 */
package com.bravotec.paplib.filter.color

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 * Gradient map: each pixel's luminance picks a colour along the middle row of the palette
 * picture (source2), from its left (dark) to its right (light) end; intensity mixes it in.
 */
class GradientMapGL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = GradientMapGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, palette: Filter?): Filter {
            return GradientMapGL().apply {
                setArg("source", source)
                setArg("source2", palette)
                setArg("intensity", 100.0f)
            }
        }
    }

    override fun getName() = "gradient_map_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "color_gradient_map"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 100.0f))
        // The second picture (source2) is fitted to the output, as in Contour.
        val bitmap2 = Filter.getBitmap("source2", args, null)
        // getBitmap returns its null default when source2 has no bitmap, which takes the else
        // branch.
        if (bitmap2 != null) {
            // The fit is computed from the two width-to-height ratios alone. For example, a 256 x
            // 16 palette has ratio 16, which is fitted against the output's ratio.
            val transformTex1 = ImageTransformGL.getFitTransform(bitmap2.width.toFloat() / bitmap2.height, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, bitmap2, transformTex1.array)
        } else {
            // All nine entries are zero, so u_Tex1Transform still receives a value when no texture
            // is bound.
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f))
        }
    }

    override fun copy(): Filter {
        val n = GradientMapGL()
        copyChildren(n)
        return n
    }
}
