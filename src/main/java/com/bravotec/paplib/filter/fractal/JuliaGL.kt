/*
 * Draws a source filter through the "fractal_julia" GL program. Each time the program is built,
 * completeProgram turns the offset, clamped count, intensity and perspective arguments into
 * uniforms. create seeds those arguments together with identity view and model angles and a
 * texture scale of 2. On top of the base class's pairs, offset_x and offset_y are reported as
 * linked to model_scale.
 */
package com.bravotec.paplib.filter.fractal

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class JuliaGL : ImageGeomTransformGL() {
    override fun getProgramFileName() = "fractal_julia"

    override fun getName() = "julia_gl"

    override fun getProgramUid(args: HashMap<String, Value>): Long { return uid }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        // Also true when the scale argument is model_scale and the position argument is offset_x
        // or offset_y, in addition to any pair the base class links.
        return super.isGeometricallyLinked(argScale, argPosition) || ("model_scale" == argScale && ("offset_x" == argPosition || "offset_y" == argPosition))
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val x = getFloat("offset_x", args, 0f)
        val y = getFloat("offset_y", args, 0f)
        // count is clamped to 0..10000, so -5 becomes 0 and 20000 becomes 10000; the result is
        // sent as u_Iterations.
        val count = Math.min(10000,Math.max(0,getInt("count", args, 2)))
        val intensity = getFloat("intensity", args, 0f)
        val perspective = (Math.PI / 2.0 - getFloat("perspective", args, 0f))
        program.add("u_Offset", GLFrameBufferWorker.FLOAT2, floatArrayOf(x, y))
        // u_Count is fixed at 3 whatever the arguments hold.
        program.add("u_Count", GLFrameBufferWorker.INT1, 3)
        program.add("u_Iterations", GLFrameBufferWorker.INT1, count)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        // tan(π/2 − p) is the cotangent of p: p = π/4 gives 1, and p = 0 gives a very large finite
        // value.
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, Math.tan(perspective).toFloat())
    }

    override fun copy(): Filter {
        val ret = JuliaGL()
        copyChildren(ret)
        return ret
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = JuliaGL::class.java.toString()
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float): Filter {
            // Delegates with the model position at the origin.
            return create(source, count, iterations, modelScale, 0f, 0f)
        }
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float,
                   modelX: Float, modelY: Float): Filter {
            val ret = JuliaGL()
            ret.setArg("source", source)
            // The "count" argument receives iterations, which completeProgram later clamps.
            ret.setArg("count", iterations)
            ret.setArg("intensity", 0f)
            ret.setArg("model_x", modelX)
            ret.setArg("model_y", modelY)
            ret.setArg("model_angle", 0f)
            ret.setArg("model_scale", modelScale)
            ret.setArg("view_x", 0f)
            ret.setArg("view_y", 0f)
            ret.setArg("view_angle", 0f)
            ret.setArg("view_scale", 1f)
            ret.setArg("tex_x", 0f)
            ret.setArg("tex_y", 0f)
            ret.setArg("tex_angle", 0f)
            ret.setArg("tex_scale", 2f)
            ret.setArg("offset_x", 0f)
            ret.setArg("offset_y", 0f)
            ret.setArg("perspective", 0f)
            ret.setArg("aspect_ratio", 1f)
            return ret
        }
    }
}
