/*
 * Configures a GPU generator drawn by the shader program file "generator_lines" that declares it
 * needs no source bitmap. completeProgram reads two colours and a thickness from the argument map
 * and adds them to the program as uniforms. The companion's create fills in the colours, the
 * thickness and the model_* and aspect_ratio arguments, which this class does not read itself.
 * copy builds a fresh instance and hands it to copyChildren.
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

class LinesGL : ImageGeomTransformGL() {

    override fun getName(): String = "lines_gl"

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * Returns the companion's uid whatever the args hold, so every LinesGL instance and argument
     * set reports the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String = "generator_lines"

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        // Missing colours fall back to 0xFF000000 and 0xFFFFFFFF; the !! turns a null from getInt
        // into a NullPointerException.
        val color1 = Filter.getInt("color1", args, 0xFF000000.toInt())!!
        val color2 = Filter.getInt("color2", args, 0xFFFFFFFF.toInt())!!

        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, color1.colorToFloat4())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, color2.colorToFloat4())
        // The 50f fallback matches the thickness that create stores, so both paths give
        // u_Thickness 50 unless a caller changes the argument.
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("thickness", args, 50f)!!)
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val filter = LinesGL()
        copyChildren(filter)
        return filter
    }

    companion object {
        // generate an uid for this filter
        internal var uid = GLUtilities.generateUid()
        val TAG: String = LinesGL::class.java.toString()

        fun create(color1: Int, color2: Int, scale: Float, angle: Float): Filter {
            val filter = LinesGL()
            filter.setArg("color1", color1)
            filter.setArg("color2", color2)

            // default arguments
            filter.setArg("model_x", 0.0f)
            filter.setArg("model_y", 0.0f)
            filter.setArg("model_scale", scale)
            filter.setArg("model_angle", angle)
            filter.setArg("aspect_ratio", 1.0f)
            filter.setArg("thickness", 50f)

            return filter

        }
    }

}
