/*
 * Configures a GPU generator that draws sine-wave patterns without reading any source image.
 * completeProgram turns the filter's arguments, each with a fallback default, into uniforms for
 * the shader program named by getProgramFileName. The companion's create presets colors, scale,
 * wave count, regularity, intensity and neutral geometry, and every instance reports the same
 * class-wide uid whatever its arguments.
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

class SineWavesGL : ImageGeomTransformGL() {
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val color_1 = getInt("color1", args, Color.BLACK)
        val color_2 = getInt("color2", args, Color.WHITE)
        val color_3 = getInt("color3", args, Color.WHITE)
        val count = getInt("count", args, 1)
        val regularity = getFloat("regularity", args, 0f)
        val balance = getFloat("balance", args, 0f)
        // Maps balance linearly, so -100, 0 and 100 become 0, 50 and 100.
        val distribution = (balance + 100)/2

        // The shader receives one less than the count, so the default count of 1 sends 0 and a
        // count of 10 sends 9.
        program.add("u_Count", GLFrameBufferWorker.INT1, count - 1)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color_1))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color_2))
        program.add("u_Color3", GLFrameBufferWorker.FLOAT4, colorToFloat4(color_3))
        // Regularity is inverted into variability: the regularity of 80 that create sets sends 20,
        // and the default 0 sends 100.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100 - regularity)
        program.add("u_Distribution", GLFrameBufferWorker.FLOAT1, distribution)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 10f))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        val perspective = getFloat("perspective", args, 0f)
        // Math.tan works in radians, so this is the cotangent of perspective. A perspective of 0
        // gives tan(π/2), which is a very large finite value because π/2 is not exact in double,
        // and π/4 gives about 1.
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, Math.tan(Math.PI/2 - perspective).toFloat())
    }

    override fun getProgramFileName(): String {
        return "generator_sine_waves"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val c: Filter = SineWavesGL()
        copyChildren(c)
        return c
    }

    override fun getName(): String {
        return "generator_sine_waves"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Returns the companion's uid regardless of args, so all instances of this class report
        // one program id.
        return uid
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG: String = SineWavesGL::class.java.toString()

        fun create(color_1: Int, color_2: Int, color_3: Int, scale: Float): Filter {
            val gen = SineWavesGL()
            gen.setArg("color1", color_1)
            gen.setArg("color2", color_2)
            gen.setArg("color3", color_3)
            gen.setArg("model_x", 0f)
            gen.setArg("model_y", 0f)
            gen.setArg("model_scale", scale)
            gen.setArg("model_angle", 0f)
            gen.setArg("aspect_ratio", 1f)
            gen.setArg("count", 10f)
            gen.setArg("regularity", 80f)
            gen.setArg("intensity", 20f)
            gen.setArg("random_seed", 0f)
            gen.setArg("perspective", 0f)
            return gen
        }
    }
}
