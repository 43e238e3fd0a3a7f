/*
 * Configures a palette-based GL pixelation glitch with ordered dithering, run by the shader file
 * "glitch_pixelate_variable_variant". create stores the source, model transform, palette,
 * dithering and balance, but no regularity. completeProgram uploads the palette texture, a
 * constant 4 by 4 dither table and the two scalar controls as uniforms. All instances share the
 * companion's tables and one program uid.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class PixelateVariableVariant : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // A missing bitmap binds no texture and sends a colour count of 0. Otherwise the count is
        // width times height; for example, 16 by 1 gives 16.
        val palette = Filter.getBitmap("palette", args)
        if (palette != null) {
            program.add("u_Palette", GLFrameBufferWorker.TEXTURE_NN, 1, palette)
            program.add("u_ColorCount", GLFrameBufferWorker.INT1, palette.width * palette.height)
        } else {
            program.add("u_ColorCount", GLFrameBufferWorker.INT1, 0)
        }
        // pattern4x4 has 16 entries, so the dither width and height sent below must both stay 4.
        program.add("u_Dither", GLFrameBufferWorker.FLOATARRAY, pattern4x4)
        program.add("u_DitherWidth", GLFrameBufferWorker.INT1, 4)
        program.add("u_DitherHeight", GLFrameBufferWorker.INT1, 4)
        // Both dithering and balance fall back to 0 when the arg is absent.
        program.add("u_Dithering", GLFrameBufferWorker.FLOAT1, Filter.getFloat("dithering", args, 0f))
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, Filter.getFloat("balance", args, 0f))
    }

    override fun getProgramFileName() = "glitch_pixelate_variable_variant"

    override fun copy(): Filter {
        val filter = PixelateVariableVariant()
        copyChildren(filter)
        return filter
    }

    override fun getName() = "glitch_pixelate_variable_variant"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun isIntensityBlendable() = true

    companion object {
        // Program uid
            internal var uid = GLUtilities.generateUid()
        val TAG = PixelateVariableVariant::class.java.toString()

        /**
         * Nine entries, the size of a 3 by 3 grid.
         */
        val pattern3x3 = floatArrayOf(
                -0.2f, 0.2f, -0.1f, 0.1f,
                -0.4f, 0.4f, -0.3f, 0.3f,
                0.0f
        )
        /**
         * Sixteen offsets, each between -0.5 and 0.5, matching the 4 by 4 dimensions uploaded with
         * them.
         */
        val pattern4x4 = floatArrayOf(
                -0.41176471f, 0.05882353f, -0.29411765f, 0.17647059f,
                0.29411765f, -0.17647059f, 0.41176471f, -0.05882353f,
                -0.23529412f, 0.23529412f, -0.35294118f, 0.11764706f,
                0.47058824f, 0.0f, 0.35294118f, -0.11764706f
        )


        @JvmStatic
        @JvmName("create")
        fun create(src: Filter?, palette: Filter, scale: Float, balance: Float, dithering: Float): Filter {
            val filter = PixelateVariableVariant()
            filter.setArg("source", src)
            filter.setArg("model_x", 0.0f)
            filter.setArg("model_y", 0.0f)
            filter.setArg("model_angle", 0f)
            filter.setArg("model_scale", scale)
            filter.setArg("palette", palette)
            filter.setArg("dithering", dithering)
            filter.setArg("balance", balance)

            // Called last, so it sees every arg set above.
            filter.initLocusFields()
            return filter
        }
    }
}
