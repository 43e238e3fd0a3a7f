/*
 * Configures a GPU Voronoi gem generator that needs no source image. completeProgram forwards one
 * base color and six shading parameters from the arguments to shader uniforms with no arithmetic.
 * The companion's create fixes the geometry and presets shadows, specular and dispersion, leaving
 * color, scale, regularity and color variability to the caller.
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

class VoronoiGems : ImageGeomTransformGL() {
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))
        // Unlike the other parameters, regularity falls back to the inherited defaultIntensity
        // rather than 0 when the argument is absent.
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, getFloat("regularity", args, defaultIntensity))
        program.add("u_ColorVariability", GLFrameBufferWorker.FLOAT1, getFloat("color_variability", args, 0f))
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, getFloat("specular", args, 0f))
        // The argument named dispersion feeds the u_ColorBleed uniform, so the two names must be
        // kept paired when either is renamed.
        program.add("u_ColorBleed", GLFrameBufferWorker.FLOAT1, getFloat("dispersion", args, 0f))
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, getFloat("shadows", args, 0f))
        program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, getFloat("gamma", args, 0f))
    }

    override fun getProgramFileName(): String {
        return "generator_voronoi_gems"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val c: Filter = VoronoiGems()
        copyChildren(c)
        return c
    }

    override fun getName(): String {
        return "generator_voronoi_gems"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Returns the same uid for every instance and every argument set, taken from the
        // companion.
        return uid
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG: String = VoronoiGems::class.java.toString()

        /**
         * Callers may omit color_variability, which then stores 0.
         */
        fun create(color_1: Int, scale: Float, regularity: Float, color_variability : Float = 0f): Filter {
            val gen = VoronoiGems()
            gen.setArg("color1", color_1)
            gen.setArg("model_x", 0f)
            gen.setArg("model_y", 0f)
            gen.setArg("model_scale", scale)
            gen.setArg("model_angle", 0f)
            gen.setArg("aspect_ratio", 1f)
            gen.setArg("regularity", regularity)
            gen.setArg("shadows", 50f)
            gen.setArg("specular", 50f)
            // Dispersion is preset to 25.
            gen.setArg("dispersion", 50f/2)
            gen.setArg("gamma", 0f)
            gen.setArg("color_variability", color_variability)
            return gen
        }
    }
}
