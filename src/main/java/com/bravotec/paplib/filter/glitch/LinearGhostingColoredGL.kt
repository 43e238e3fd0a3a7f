/*
 * Configures a GPU image filter that draws a source filter through the glitch_ghosting_color
 * shader program, placed by the model_x, model_y and model_scale arguments that
 * ImageGeomTransformGL handles. create stores the source, the model values and the effect
 * parameters as named args. When the program is built, completeProgram reads the same names back
 * and binds them as uniforms, so the keys in both places must match. Every instance shares one
 * program uid.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import kotlin.jvm.JvmStatic

class LinearGhostingColoredGL : ImageGeomTransformGL() {

    override fun getName(): String {
        return "glitch_linear_ghosting_colored_gl"
    }

    override fun getProgramFileName(): String {
        return "glitch_ghosting_color"
    }

    /**
     * Ignores args and returns the class-wide uid, so every instance maps to the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val r = LinearGhostingColoredGL()
        copyChildren(r)
        return r
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0.0f))
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 0.0f))
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, getFloat("dampening", args, 0.0f))
        program.add("u_Tolerance", GLFrameBufferWorker.FLOAT1, getFloat("tolerance", args, 0.0f))
        // 0xFFFF0000 is larger than Int.MAX_VALUE, so Kotlin reads it as a Long literal and
        // toInt() wraps it to a negative Int; colorToFloat4 then turns that int into the four
        // floats of the FLOAT4 uniform.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, 0xFFFF0000.toInt())))
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = LinearGhostingColoredGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, count: Float, intensity: Float, dampening: Float, color: Int, tolerance: Float, tx: Float, ty: Float, scale: Float): Filter {
            val f = LinearGhostingColoredGL()
            f.setArg("source", source)
            f.setArg("model_x", tx)
            f.setArg("model_y", ty)
            f.setArg("model_scale", scale)
            f.setArg("count", count)
            f.setArg("intensity", intensity)
            f.setArg("dampening", dampening)
            // Stored under color1, the key completeProgram reads for u_Color.
            f.setArg("color1", color)
            f.setArg("tolerance", tolerance)
            return f
        }
    }
}
