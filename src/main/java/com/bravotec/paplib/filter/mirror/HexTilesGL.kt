/*
 * Configures a GPU geometric-transform filter. The companion factories fill an argument map with
 * neutral view and texture transforms plus the caller's scale, offset, intensity, distortion and
 * color bleed. Later, completeProgram turns the effect arguments into float uniforms for the
 * shader named by getProgramFileName, reshaping two of them on the way: the perspective angle
 * becomes a focal distance and the sub aspect ratio becomes an exponential ratio. Every instance
 * reports the same program uid, so the uploaded uniforms are the only per-instance difference the
 * program sees.
 */
package com.bravotec.paplib.filter.mirror

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class HexTilesGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Focal distance is cot(perspective). For example, 0.5 rad gives about 1.83, while the
        // default 0 gives tan(pi/2), a huge finite value that leaves the projection effectively
        // flat.
        val focalDistance = Math.tan(Math.PI / 2.0 - Filter.getFloat("perspective", args, 0f)).toFloat()
        val distortion = Filter.getFloat("distortion", args, 0f)
        val subAspectRatio = Filter.getFloat("sub_aspect_ratio", args, 0f)
        val intensity = Filter.getFloat("intensity", args, defaultIntensity)
        // Like intensity, this falls back to the inherited defaultIntensity when the key is
        // missing from args.
        val lowResColorBleed = Filter.getFloat("lowres_color_bleed", args, defaultIntensity)
        // exponential mapping, 0 gives a ratio of 1
        val subAspectRatioSwitched = Math.pow(1.03, subAspectRatio.toDouble()).toFloat()

        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, focalDistance)
        // As a worked case, sub_aspect_ratio 10 uploads 1.03^10 ≈ 1.34 and -10 uploads about 0.74;
        // both factories store 0, which uploads exactly 1.
        program.add("u_SubAspectRatio", GLFrameBufferWorker.FLOAT1, subAspectRatioSwitched)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_LowResColorBleed", GLFrameBufferWorker.FLOAT1, lowResColorBleed)
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Ignores args and returns the companion's uid, so every HexTilesGL instance, whatever its
        // parameters, maps to one compiled program.
        return uid
    }

    override fun getProgramFileName(): String {
        return "mirror_hextiles"
    }

    override fun copy(): Filter {
        // The class holds no instance fields of its own, so a fresh instance plus copyChildren
        // carries everything the filter has.
        val copy = HexTilesGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "hextiles_gl"
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = HexTilesGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, distortion: Float, scale: Float): Filter {
            // Keeps the model at the origin and stores color bleed 0, which differs from the
            // defaultIntensity fallback that completeProgram uses for a missing key.
            return create(source, intensity, distortion, scale, 0f, 0f, 0f)
        }

        @JvmStatic
        fun create(source: Filter?, intensity: Float, distortion: Float, scale: Float, tx: Float, ty: Float,
                   colorBleed: Float): Filter {
            val filter = HexTilesGL()

            filter.setArg("source", source)
            filter.setArg("perspective", 0f)
            filter.setArg("view_x", 0f)
            filter.setArg("view_y", 0f)
            filter.setArg("view_angle", 0f)
            filter.setArg("view_scale", 1f)
            filter.setArg("model_x", tx)
            filter.setArg("model_y", ty)
            filter.setArg("model_angle", 0f)
            filter.setArg("model_scale", scale)
            filter.setArg("tex_x", 0f)
            filter.setArg("tex_y", 0f)
            filter.setArg("tex_angle", 0f)
            filter.setArg("tex_scale", 1f)
            filter.setArg("intensity", intensity)
            filter.setArg("distortion", distortion)
            filter.setArg("sub_aspect_ratio", 0f)
            filter.setArg("lowres_color_bleed", colorBleed)
            return filter
        }
    }
}
