/*
 * Draws a source filter through the "fractal_kifs" GL program. Its uniforms are the 2D offset,
 * power, a one-dimensional offset, transition, iteration count, intensity, line colour and
 * thickness. completeProgram reads each of these from the argument map with a fallback default.
 * create fills the map with identity transforms plus the caller's power, offset, model scale and
 * position. Like the other offset-based filters here, offset_x and offset_y are reported as linked
 * to model_scale.
 */
package com.bravotec.paplib.filter.fractal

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

import kotlin.jvm.JvmStatic

class KIFS : ImageGeomTransformGL() {
    override fun getProgramFileName() = "fractal_kifs"

    override fun getName() = "fractal_kifs"

    override fun getProgramUid(args: HashMap<String, Value>): Long { return uid }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        // Adds model_scale paired with either offset_x or offset_y to whatever pairs the base
        // class links.
        return super.isGeometricallyLinked(argScale, argPosition) || ("model_scale" == argScale && ("offset_x" == argPosition || "offset_y" == argPosition))
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val x = getFloat("offset_x", args, 0f)
        val y = getFloat("offset_y", args, 0f)
        // Clamped to 0..10000 (12000 becomes 10000, -1 becomes 0) and then sent as both u_Count
        // and u_Iterations.
        val count = Math.min(10000,Math.max(0,getInt("count", args, 2)))
        val intensity = getFloat("intensity", args, 0f)
        // The key is the upper-case "POWER", the same key create writes; 2 is the default passed
        // to getFloat.
        val power = getFloat("POWER", args, 2f)
        val offset = getFloat("offset", args, 0f)
        val transition = getFloat("transition", args, 0f)
        val perspective = getFloat("perspective", args, 0f)
        // The defaults here, white and thickness 10, matter only for maps lacking these keys,
        // because create always writes black and thickness 5.
        val color1 = getInt("color1", args, Color.WHITE)
        val thickness = getFloat("thickness", args, 10f)
        // colorToFloat4 converts the packed colour int into the four floats the FLOAT4 uniform
        // expects.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
        program.add("u_Offset1d", GLFrameBufferWorker.FLOAT1, offset)
        program.add("u_Count", GLFrameBufferWorker.INT1, count)
        program.add("u_Iterations", GLFrameBufferWorker.INT1, count)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Offset", GLFrameBufferWorker.FLOAT2, floatArrayOf(x, y))
        program.add("u_Power", GLFrameBufferWorker.FLOAT1, power)
        // transition reaches the shader under the uniform name u_Julianess.
        program.add("u_Julianess", GLFrameBufferWorker.FLOAT1, transition)
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, thickness)
    }

    override fun copy(): Filter {
        val ret = KIFS()
        copyChildren(ret)
        return ret
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = KIFS::class.java.toString()
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float): Filter {
            // Delegates with the model at the origin, power 2 and offset 0.
            return create(source, count, iterations, modelScale, 0f, 0f, 2f, 0f)
        }
        @JvmStatic
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float,
                   modelX: Float, modelY: Float, power: Float, offset: Float): Filter {
            val ret = KIFS()
            ret.setArg("source", source)
            // The "count" argument takes iterations, and completeProgram clamps it to 10000.
            ret.setArg("count", iterations)
            ret.setArg("intensity", 0f)
            ret.setArg("POWER", power)
            ret.setArg("offset", offset)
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
            // Thickness starts at 5 and colour at black, overriding completeProgram's fallback
            // defaults.
            ret.setArg("thickness", 5f)
            ret.setArg("color1", Color.BLACK)
            ret.setArg("aspect_ratio", 1f)
            return ret
        }
    }
}
