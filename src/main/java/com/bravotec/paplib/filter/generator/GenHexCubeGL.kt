/*
 * Configures a GL generator that needs no source bitmap and draws a hex cube pattern. create()
 * stores four ARGB colors, a thickness and placement args on a new instance. completeProgram later
 * reads the colors and thickness back from the args map and binds them as shader uniforms. The
 * model and aspect args set by create() are not read in completeProgram. Every instance reports
 * the same program uid, held in the companion object.
 */
package com.bravotec.paplib.filter.generator

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

/**
 * Renders a hex cube pattern from four colors and a line thickness.
 */
class GenHexCubeGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "generator_hex_cubes"

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getName(): String {
        return "generator_hex_cubes"
    }

    /**
     * Ignores args: the uid is generated once for the class, so all instances, including copies,
     * report it.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // 0xff000000 exceeds Int range, so Kotlin types it as a Long, and toInt() keeps its bits,
        // giving -16777216 (opaque black in ARGB). The values passed as fallbacks are black for
        // colors 1 and 3 and white (0xffffffff, -1 as Int) for colors 2 and 4.
        val color1 = Filter.getInt("color1", args, 0xff000000.toInt())
        val color2 = Filter.getInt("color2", args, 0xffffffff.toInt())
        val color3 = Filter.getInt("color3", args, 0xff000000.toInt())
        val color4 = Filter.getInt("color4", args, 0xffffffff.toInt())
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color2))
        program.add("u_Color3", GLFrameBufferWorker.FLOAT4, colorToFloat4(color3))
        program.add("u_Color4", GLFrameBufferWorker.FLOAT4, colorToFloat4(color4))
        // Thickness is bound as a single float, with 0.0f passed as the fallback.
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("thickness", args, 0.0f))
    }

    override fun copy(): Filter {
        val ret = GenHexCubeGL()
        copyChildren(ret)
        return ret
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GenHexCubeGL::class.java.toString()

        fun create(color1: Int,
                   color2: Int,
                   color3: Int,
                   color4: Int,
                   thickness: Float,
                   scale: Float,
                   angle: Float): Filter {
            val ret = GenHexCubeGL()
            ret.setArg("color1", color1)
                    .setArg("color2", color2)
                    .setArg("color3", color3)
                    .setArg("color4", color4)
                    .setArg("model_x", 0.0f)
                    .setArg("model_y", 0.0f)
                    .setArg("model_scale", scale)
                    .setArg("model_angle", angle)
                    .setArg("aspect_ratio", 1.0f)
                    .setArg("thickness", thickness)
            return ret
        }
    }

}
