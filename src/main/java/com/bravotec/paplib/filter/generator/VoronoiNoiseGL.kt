/*
 * Configures a GPU Voronoi noise generator that needs no source image and works from two colors.
 * completeProgram reads the colors, a cell count, regularity and a posterize level from the
 * arguments and sends them as shader uniforms. The companion's create presets neutral geometry, a
 * regularity of 50 and a posterize level of 256.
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

class VoronoiNoiseGL : ImageGeomTransformGL() {
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val color_1 = getInt("color1", args, Color.BLACK)
        val color_2 = getInt("color2", args, Color.WHITE)
        val count = getInt("count", args, 1)
        val regularity = getFloat("regularity", args, 0f)
        // Variability is 100 minus regularity: the preset 50 from create gives 50, and the default
        // 0 gives 100.
        val variability = 100 - regularity
        // The key is spelled posterize_cout, and create stores under the same spelling, so both
        // must change together.
        val posterize_count = getFloat("posterize_cout", args, 256f)

        // Count is sent as is, with no subtraction of one, so the default sends 1.
        program.add("u_Count", GLFrameBufferWorker.INT1, count)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color_1))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color_2))
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_PosterizeCount", GLFrameBufferWorker.FLOAT1, posterize_count)
    }

    override fun getProgramFileName(): String {
        return "generator_voronoi_noise"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val c: Filter = VoronoiNoiseGL()
        copyChildren(c)
        return c
    }

    override fun getName(): String {
        return "voronoi_noise_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }


    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        /**
         * Class.toString() gives the class name prefixed with "class ", so TAG carries that
         * prefix.
         */
        val TAG: String = VoronoiNoiseGL::class.java.toString()

        fun create(color_1: Int, color_2: Int, scale: Float, count: Int): Filter {
            val gen = VoronoiNoiseGL()
            gen.setArg("color1", color_1)
            gen.setArg("color2", color_2)
            gen.setArg("model_x", 0f)
            gen.setArg("model_y", 0f)
            gen.setArg("model_scale", scale)
            gen.setArg("model_angle", 0f)
            gen.setArg("aspect_ratio", 1f)
            gen.setArg("count", count)
            gen.setArg("regularity", 50f)
            gen.setArg("posterize_cout", 256f)
            return gen
        }
    }
}
