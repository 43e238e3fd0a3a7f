/*
 * Configures the "color_median" GL program with two float uniforms, a radius and a dampening. The
 * radius uniform comes from "intensity" when that key is set and from "radius" otherwise. This
 * lets the two factories, which each set only one of those keys, drive the same uniform. Both
 * factories set dampening to 20, which is also the fallback. Texture unit 0 is requested with
 * nearest-neighbour sampling, and one companion uid keys the program for all instances.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.Log
import java.util.HashMap

/**
 * Median
 */
class MedianGL : ImagePerPixelTransformGL() {

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val pxSize = 2.0 / outHeight // opengl coordinates

        val radius = getFloat("radius", args, 0f)
        // If both keys are set, intensity wins. Example: create(src, 5f) leaves intensity unset,
        // so repass = 5. createWithIntensity(src, 5f) has no radius, so radius falls back to 0,
        // yet repass is still 5.
        var repass = getFloat("intensity", args, radius)

        val dampening = getFloat("dampening", args, 20f)
        program.add("u_Radius", GLFrameBufferWorker.FLOAT1, repass)
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)

        // Example: repass 10 with outHeight 1000 gives r = 0.005 and pxSize = 0.002, so n =
        // ceil(2.5) + 1 = 4.
        val r = repass * 0.01 * 0.05
        val pixelRadius = pxSize
        val n = Math.ceil(r / pixelRadius) + 1

        Log.d(TAG, "##### MEDIANT at pixel=$pixelRadius r=$r and n=$n")
    }

    override fun getProgramFileName(): String {
        return "color_median";
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean = true
    /**
     * Returns true to request nearest-neighbour sampling for texture unit 0, so source texels are
     * read without interpolation between them.
     */
    override fun useNearestNeighborForTex0(): Boolean = true

    override fun getName(): String {
        return "median_gl"
    }

    override fun copy(): Filter {
        return MedianGL().also { out -> copyChildren(out) }
    }

    companion object {
        val TAG: String = MedianGL::class.java.toString()

        /**
         * Generated once per companion initialisation and shared by all MedianGL instances.
         */
        internal var uid: Long = GLUtilities.generateUid()

        /**
         * Stores the size under "radius", which completeProgram uses only because "intensity" is
         * left unset.
         */
        @JvmStatic
        fun create(source: Filter?, radius: Float): Filter {
            val filter = MedianGL()
            filter.setArg("source", source)
            filter.setArg("radius", radius)
            filter.setArg("dampening", 20f)
            return filter
        }

        @JvmStatic
        fun createWithIntensity(source: Filter?, intensity: Float): Filter {
            val filter = MedianGL()
            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("dampening", 20f)
            return filter
        }
    }
}
