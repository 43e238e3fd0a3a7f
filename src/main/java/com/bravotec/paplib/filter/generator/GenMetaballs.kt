/*
 * Configures a GL metaballs generator that needs no source bitmap. create() writes onto a new
 * instance's args two colors, hardness and intensity from the caller, and fixed values for
 * dampening, variability, seed and balance. completeProgram reads those keys back and binds each
 * one as a shader uniform. The model placement keys set by create() are not read in
 * completeProgram. The program uid lives in the companion object and is shared by every instance.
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

import kotlin.jvm.JvmStatic

class GenMetaballs : ImageGeomTransformGL() {

    override fun requiresSourceBitmap() = false

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return "generator_metaballs"
    }

    /**
     * Returns the class-wide uid whatever args hold, so each instance reports one program
     * identity.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName() = "generator_metaballs"

    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // Colors arrive as packed ARGB ints and go through colorToFloat4 before being bound as
        // FLOAT4 uniforms.
        val color1 = Filter.getInt("color1", args, 0xff000000.toInt())
        val color2 = Filter.getInt("color2", args, 0xffffffff.toInt())
        val hardness = Filter.getFloat("hardness", args, 50.0f)
        val aspect = Filter.getFloat("sub_aspect_ratio", args, 0.0f)
        // Inside apply, add resolves to program.add, so each line binds one named uniform of the
        // given type.
        program.apply {
            add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
            add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color2))
            add("u_Hardness", GLFrameBufferWorker.FLOAT1, hardness)
            add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 50.0f))
            add("u_Balance", GLFrameBufferWorker.FLOAT1, Filter.getFloat("balance", args, 0.0f))
            add("u_ColorVariability", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_variability", args, 0.0f))
            add("u_Variability", GLFrameBufferWorker.FLOAT1, Filter.getFloat("variability", args, 100.0f))
            add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0.0f))
            add("u_Dampening",GLFrameBufferWorker.FLOAT1, Filter.getFloat("dampening", args, 10.0f))
        }
    }

    /**
     * Builds a fresh GenMetaballs and hands it to copyChildren; the copy keeps the class-wide uid.
     */
    override fun copy(): Filter {
        val ret = GenMetaballs()
        copyChildren(ret)
        return ret
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GenMetaballs::class.java.toString()

        @JvmStatic
        fun create(color1: Int, color2: Int, angle: Float, scale: Float, hardness: Float, intensity: Float) : Filter {
            val ret = GenMetaballs()
            ret.setArg("color1", color1)
                    .setArg("color2", color2)
                    .setArg("aspect_ratio", 1.0f)
                    .setArg("model_x", 0.0f)
                    .setArg("model_y", 0.0f)
                    .setArg("model_scale", scale) // models are square and centered
                    .setArg("model_angle", angle)
                    .setArg("aspect_ratio", 1.0f)
                    .setArg("dampening", 10.0f)
                    .setArg("hardness", hardness)
                    .setArg("intensity", intensity)
                    .setArg("color_variability", 0.0f)
                    .setArg("variability", 100.0f)
                    .setArg("random_seed", 0.0f)
                    .setArg("balance", 0.0f)
            return ret
        }
    }

}
