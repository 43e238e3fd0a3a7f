/*
 * Generates a four-color gradient, one color per corner, rendered by the
 * generator_four_corner_gradient shader. create stores the four colors, a posterize level and a
 * model transform whose angle comes from the caller and whose scale is fixed at 1. completeProgram
 * binds the colors and that level as uniforms. Instances share a single class-wide program uid and
 * need no source bitmap.
 */
package com.bravotec.paplib.filter.generator

import android.graphics.Color
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class FourCornerGradientGL : ImageGeomTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG: String = FourCornerGradientGL::class.java.toString()

        fun create(color1: Int, color2: Int, color3: Int, color4: Int, angle: Float): Filter {
            val inst = FourCornerGradientGL()

            inst.setArg("color1", color1)
            inst.setArg("color2", color2)
            inst.setArg("color3", color3)
            inst.setArg("color4", color4)

            inst.setArg("model_x", 0.0f)
            inst.setArg("model_y", 0.0f)
            inst.setArg("model_scale", 1.0f)
            inst.setArg("model_angle", angle)
            inst.setArg("aspect_ratio", 1.0f)

            // Stored under the spelling posterize_cout, which completeProgram also reads; 256 is
            // its fallback there too.
            inst.setArg("posterize_cout", 256.0f)

            return inst
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        val color1 = Filter.getInt("color1", args, Color.BLACK)
        val color2 = Filter.getInt("color2", args, Color.WHITE)
        // The fallbacks alternate black and white by key and are used only when a color is missing
        // from args.
        val color3 = Filter.getInt("color3", args, Color.BLACK)
        val color4 = Filter.getInt("color4", args, Color.WHITE)
        val posterizeCount = Filter.getFloat("posterize_cout", args, 256.0f)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, color1.colorToFloat4())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, color2.colorToFloat4())
        program.add("u_Color3", GLFrameBufferWorker.FLOAT4, color3.colorToFloat4())
        program.add("u_Color4", GLFrameBufferWorker.FLOAT4, color4.colorToFloat4())
        program.add("u_PosterizeCount", GLFrameBufferWorker.FLOAT1, posterizeCount)
    }

    // Metadata
    override fun getName() = "four_corner_gradient_gl"

    override fun requiresSourceBitmap() = false
    override fun isIntensityBlendable() = true

    /**
     * The args map is ignored; every instance returns the same uid, generated once in the
     * companion object.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getProgramFileName() = "generator_four_corner_gradient"

    /**
     * Builds the copy with the plain constructor rather than create, then passes it through
     * copyChildren.
     */
    override fun copy(): Filter {
        val inst = FourCornerGradientGL()
        copyChildren(inst)
        return inst
    }
}
