/*
 * Builds a GPU-rendered two-color checkerboard that needs no source image. create puts the two
 * colors, a mode of 0 and the model transform values into the argument map. completeProgram later
 * reads the colors and mode back from the evaluated args and binds them as u_Color1, u_Color2 and
 * u_Mode on the generator_checkerboard shader program.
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

class CheckerboardGL : ImageGeomTransformGL() {
    companion object {
        /**
         * Generated once per class, so every CheckerboardGL instance shares this program id.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG: String = CheckerboardGL::class.java.toString()
        fun create(color1: Int, color2: Int, scale: Float, angle: Float): Filter {
            val inst = CheckerboardGL()

            inst.setArg("color1", color1)
            inst.setArg("color2", color2)
            inst.setArg("mode", 0.0f)

            inst.setArg("model_x", 0.0f)
            inst.setArg("model_y", 0.0f)
            inst.setArg("model_scale", scale)
            inst.setArg("model_angle", angle)
            inst.setArg("aspect_ratio", 1.0f)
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
        // Black and white are only fallbacks for a missing key; create always sets both colors.
        val color1 = Filter.getInt("color1", args, Color.BLACK)
        val color2 = Filter.getInt("color2", args, Color.WHITE)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, color1.colorToFloat4())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, color2.colorToFloat4())
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, Filter.getFloat("mode", args, 0.0f))
    }

    // Metadata
    override fun getName() = "checkerboard_gl"

    override fun requiresSourceBitmap() = false
    override fun isIntensityBlendable() = true

    /**
     * Ignores args and returns the shared uid, so the program identity never varies between
     * instances or settings.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getProgramFileName() = "generator_checkerboard"

    override fun copy(): Filter {
        val inst = CheckerboardGL()
        copyChildren(inst)
        return inst
    }
}
