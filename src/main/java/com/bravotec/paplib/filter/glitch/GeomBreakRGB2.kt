/*
 * Builds a broken-geometry glitch filter on ImageGeomTransformGL. It names the
 * glitch_broken_geom_rgb2 shader program and uploads two uniforms read from the filter's argument
 * map: an integer count and a float intensity. The create factory stores the source, the
 * intensity, and the model and view transform arguments, then calls initLocusFields. Instances
 * made there therefore carry every argument that completeProgram reads.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GeomBreakRGB2 : ImageGeomTransformGL() {
    override fun getProgramFileName(): String {
        return "glitch_broken_geom_rgb2"
    }

    /**
     * Ignores args and returns the one uid generated for this class, so every instance reports the
     * same program identity whatever its argument values are.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
        outWidth: Float, outHeight: Float, evalContext: EvalContext
    ) {
        // Count is uploaded as an integer uniform with 1 passed as its default, and intensity as a
        // float with 0 as its default; create stores 50 for intensity.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
    }

    override fun mirrorTexture(): Boolean {
        return false
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy = GeomBreakRGB2()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "glitch_broken_geom_rgb2"
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GeomBreakRGB2::class.java.toString()

        @JvmStatic
        fun create(
            source: Filter, tx: Float,
            ty: Float, scale: Float, count: Int
        ): Filter {
            val broken = GeomBreakRGB2()
            broken.setArg("source", source)
            broken.setArg("intensity", 50f)
            broken.setArg("model_x", tx)
            broken.setArg("model_y", ty)
            broken.setArg("model_scale", scale)
            broken.setArg("model_angle", 0f)
            broken.setArg("view_x", 0f)
            broken.setArg("view_y", 0f)
            broken.setArg("view_scale", 1f)
            broken.setArg("view_angle", 0f)
            broken.setArg("count", count)
            broken.initLocusFields()
            return broken
        }
    }
}
