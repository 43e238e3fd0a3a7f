/*
 * Configures a GPU cell (Voronoi) displacement: the create overloads build a CellsGL with its
 * arguments, and completeProgram later turns the evaluated args into float uniforms for the
 * shader. The overloads chain: the seven-argument form calls the five-argument form, which calls
 * the four-argument form that sets the base arguments. Each later setArg overwrites the value
 * stored earlier. Arguments are read only in completeProgram, where missing ones take defaults.
 */
package com.bravotec.paplib.filter.distort

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

/**
 * Cell (Voronoi) displacement rendered with the "distort_voronoi_displace" shader program.
 */
class CellsGL : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val distortion  = getFloat("distortion",    args, defaultIntensity)
        // Regularity defaults to 100, so with neither argument present variability comes out as 0.
        // With regularity 70 and no explicit variability it is 30.
        val regularity  = getFloat("regularity",    args, 100.0f)
        // An explicit "variability" argument takes precedence over the one derived from regularity
        val variability = getFloat("variability",   args, 100.0f - regularity)
        val intensity   = getFloat("intensity",     args, defaultIntensity)
        val perturb     = getFloat("perturbation",  args, 0.0f)
        val bleed       = getFloat("lowres_color_bleed", args, 0.0f)
        program.apply {
            add("u_RadiusVariability",  GLFrameBufferWorker.FLOAT1, getFloat("radius_variability", args, 0.0f))
            add("u_Variability",        GLFrameBufferWorker.FLOAT1, variability)
            add("u_Distortion",         GLFrameBufferWorker.FLOAT1, distortion)
            add("u_Intensity",          GLFrameBufferWorker.FLOAT1, intensity)
            add("u_Perturbation",       GLFrameBufferWorker.FLOAT1, perturb)
            add("u_LowResColorBleed",   GLFrameBufferWorker.FLOAT1, bleed)
            // When random_seed is absent the seed falls back to defaultIntensity, though the
            // four-argument create always stores 0.
            add("u_Seed",               GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, defaultIntensity))
        }
    }

    override fun getProgramFileName(): String = "distort_voronoi_displace"
    override fun copy(): Filter = CellsGL().also(this::copyChildren)
    override fun getName(): String = "cells_gl"
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun isIntensityBlendable(): Boolean = true
    override fun supplyInverseModelTransform(): Boolean { return true }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = CellsGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            // Runs the five-argument create first, then replaces the balance and
            // radius_variability values of 0 that the four-argument create stored.
            return create(source, regularity, intensity, scale, perturbation).also {
                it.setArg("balance",            balance)
                it.setArg("radius_variability", radiusVariability)
            }
        }

        @JvmStatic
        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            // Adds perturbation, which completeProgram reads with a default of 0, and sets count
            // to 3.
            return create(source, regularity, intensity, scale).also {
                it.setArg("perturbation",   perturbation)
                it.setArg("count",          3)
            }
        }

        @JvmStatic
        fun create(source: Filter?, regularity: Float, intensity: Float, scale: Float): Filter =
            CellsGL().also {
                it.setArg("source",                 source)
                it.setArg("regularity",             regularity)
                it.setArg("intensity",              intensity)
                it.setArg("distortion",             0.0f)
                it.setArg("model_x",                0.0f)
                it.setArg("model_y",                0.0f)
                it.setArg("model_angle",            0.0f)
                it.setArg("model_scale",            scale)
                it.setArg("balance",                0.0f)
                it.setArg("radius_variability",     0.0f)
                it.setArg("lowres_color_bleed",     0.0f)
                it.setArg("random_seed",            0.0f)
            }
    }
}
