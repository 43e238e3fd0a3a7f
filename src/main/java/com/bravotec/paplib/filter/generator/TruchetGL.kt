/*
 * Configures a GPU Truchet-tile generator that needs no source image. completeProgram reads two
 * colors, a count, regularity and balance from the arguments and sends them as uniforms. It then
 * decodes the integer mode into a list of tile type numbers for the shader. The companion's create
 * presets geometry, mode and count, with regularity and balance at 0.
 */
package com.bravotec.paplib.filter.generator

import android.graphics.Color
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class TruchetGL : ImageGeomTransformGL() {
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val color_1 = getInt("color1", args, Color.BLACK)
        val color_2 = getInt("color2", args, Color.WHITE)
        val count = getInt("count", args, 1)
        val regularity = getFloat("regularity", args, 0f)
        val balance = getFloat("balance", args, 0f)
        // Balance from -100 to 100 maps to a distribution from 0 to 100, and the default 0 gives
        // 50.
        val distribution = (balance + 100)/2

        program.add("u_Count", GLFrameBufferWorker.INT1, count - 1)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color_1))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color_2))
        // Regularity is passed through unchanged here rather than inverted into a variability.
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, regularity)
        program.add("u_Distribution", GLFrameBufferWorker.FLOAT1, distribution)
        var types = getInt("mode", args, 1)
        // get list of nonzero bits
        var bitpos = 1
        var bit : Int
        val array = ArrayList<Int>()
        // Each pass tests the lowest bit and records its 1-based position, so mode 5 (binary 101)
        // yields [1, 3] and the default 1 yields [1]. Mode 0 yields an empty list, and so does any
        // negative mode, because Kotlin's remainder keeps the dividend's sign.
        while (types != 0) {
            bit = types % 2
            if (bit == 1) {
                array.add(bitpos)
            }
            types /= 2
            bitpos++
        }
        val type_array = IntArray(array.size)
        for ((i, v) in array.withIndex()) {
            type_array[i] = v
        }
        program.add("u_Type", GLFrameBufferWorker.INTARRAY, type_array)
        // The shader gets the number of valid entries separately: 2 for mode 5, and 0 for an empty
        // list.
        program.add("u_Types", GLFrameBufferWorker.INT1, array.size)
    }

    override fun getProgramFileName(): String {
        return "generator_truchet"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val c: Filter = TruchetGL()
        copyChildren(c)
        return c
    }

    override fun getName(): String {
        return "truchet_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }


    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG: String = TruchetGL::class.java.toString()

        fun create(color_1: Int, color_2: Int, scale: Float, count: Int, mode: Int): Filter {
            val gen = TruchetGL()
            gen.setArg("color1", color_1)
            gen.setArg("color2", color_2)
            gen.setArg("model_x", 0f)
            gen.setArg("model_y", 0f)
            gen.setArg("model_scale", scale)
            gen.setArg("model_angle", 0f)
            gen.setArg("aspect_ratio", 1f)
            gen.setArg("mode", mode)
            gen.setArg("count", count)
            gen.setArg("regularity", 0f)
            gen.setArg("balance", 0f)
            return gen
        }
    }
}
