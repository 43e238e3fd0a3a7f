/*
 * Configures a GPU Voronoi "bubbles" distortion. The base transform pipeline calls
 * completeProgram, which reads the filter's arguments with fallbacks and passes them as float
 * uniforms to the shader named by getProgramFileName. When a second image is supplied under
 * source2, it is also bound as texture unit 1 with an aspect-fitting matrix. The companion's
 * create overloads build a ready-made argument set, and the longer one adds the background and
 * perturbation on top of the shorter one.
 */
package com.bravotec.paplib.filter.distort

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

/**
 * Creates a Voronoi ("bubbles") effect.
 */
class DropsGL : ImageGeomTransformGL() {

    override fun supplyInverseModelTransform(): Boolean = true

    override fun getName(): String = "drops_gl"

    override fun copy(): Filter {
        val voronoiGL = DropsGL()
        copyChildren(voronoiGL)
        return voronoiGL
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val distortion = getFloat("distortion", args, 50f)
        val radiusVariability = getFloat("radius_variability", args, 0f)
        val regularity = getFloat("regularity", args, 100f)
        // Variability falls back to the complement of regularity, so regularity 100 gives 0 and
        // regularity 70 gives 30; an explicit "variability" argument takes precedence.
        val variability = getFloat("variability", args, 100f - regularity)
        val perturbation = getFloat("perturbation", args, 0f)
        val radius = getFloat("radius", args, 1f)

        val bgSrc = getBitmap("source2", args, null)
        program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, radiusVariability)
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Perturbation", GLFrameBufferWorker.FLOAT1, perturbation)
        program.add("u_Radius", GLFrameBufferWorker.FLOAT1, radius)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        // The background texture is optional; without source2 nothing is bound to unit 1.
        if (bgSrc != null) {
            // Both aspect ratios are width over height. For example, a 200×100 bitmap gives 2.0
            // and a 100×100 output gives 1.0, and the fit matrix is built from these two numbers.
            val aspectImage = bgSrc.width.toFloat() / bgSrc.height
            val aspectSurface = outWidth / outHeight
            val mat = ImageTransformGL.getFitTransform(aspectImage, aspectSurface, 0f, 0f, 1f, 0f)
            program.addTexture(1, bgSrc, mat.array)
        }
    }

    override fun isIntensityBlendable(): Boolean = true

    override fun getProgramFileName(): String
        = "distort_voronoi_bubbles"

    /**
     * Returns the single id generated when the companion loads, so every instance and every
     * argument set reports the same value.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = DropsGL.uid

    companion object {

        val TAG = DropsGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, regularity: Float, distortion: Float, radius: Float, scale: Float): Filter {
            val pg = DropsGL()
            pg.setArg("source", source)
            pg.setArg("regularity", regularity)
            pg.setArg("distortion", distortion)
            pg.setArg("radius", radius)
            pg.setArg("radius_variability", 0f)
            pg.setArg("model_x", 1000.0f)
            pg.setArg("model_y", 1000.0f)
            pg.setArg("model_angle", 0.0f)
            pg.setArg("model_scale", scale)
            pg.setArg("random_seed", 0f)
            return pg
        }

        @JvmStatic
        fun create(source: Filter, background: Filter, regularity: Float, distortion: Float, radius: Float, scale: Float, perturbation: Float): Filter {
            // Starts from the four-value overload, then adds the background filter and
            // perturbation to it.
            val pg = create(source, regularity, distortion, radius, scale)
            pg.setArg("source2", background)
            pg.setArg("perturbation", perturbation)
            pg.setArg("count", 3)
            return pg
        }
    }
}
