/*
 * Kaleidoscope glitch filter that names the glitch_kaleidoscope shader program and uploads five
 * float uniforms: intensity, count, a perspective value, regularity and roundedness. Unlike the
 * GeomBreak filters, it keeps the base class's mirrorTexture and isIntensityBlendable behaviour,
 * and it reads count as a float. The two create overloads differ only in placement. The first
 * leaves every view, model and texture transform at identity. The second takes a view offset plus
 * a texture offset, rotation and scale. Both set regularity 100 and roundedness 0 and finish with
 * initLocusFields(6).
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

class GlitchKaleidoscopeGL : ImageGeomTransformGL() {
    override fun getProgramFileName(): String {
        return "glitch_kaleidoscope"
    }

    /**
     * Returns the class-wide uid regardless of args, so instances with different counts or
     * perspectives report one program identity.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
        outWidth: Float, outHeight: Float, evalContext: EvalContext
    ) {
        val intensity = getFloat("intensity", args, 50f)
        val count = getFloat("count", args, 6f)
        // The perspective argument p becomes tan(pi/2 - p), its cotangent: p = pi/4 gives 1, and
        // smaller p gives larger values. At the default 0, the tangent of pi/2 yields a very large
        // finite number in floating point rather than infinity.
        val perspective = Math.tan(Math.PI / 2.0 - getFloat("perspective", args, 0f)).toFloat()
        val regularity = getFloat("regularity", args, 100f)
        val roundedness = getFloat("roundedness", args, 0f)

        program.add("u_Intensity", 21, intensity)
        program.add("u_Count", 21, count)
        program.add("u_Perspective", 21, perspective)
        program.add("u_Regularity", 21, regularity)
        program.add("u_Roundedness", 21, roundedness)
    }

    override fun copy(): Filter {
        val copy = GlitchKaleidoscopeGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "glitch_kaleidoscope"
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GlitchKaleidoscopeGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float, count: Float): Filter {
            val kaleid = GlitchKaleidoscopeGL()
            kaleid.setArg("source", source)
            kaleid.setArg("intensity", intensity)
            kaleid.setArg("count", count)
            kaleid.setArg("perspective", 0f)
            kaleid.setArg("view_x", 0f)
            kaleid.setArg("view_y", 0f)
            kaleid.setArg("view_angle", 0f)
            kaleid.setArg("view_scale", 1f)
            kaleid.setArg("model_x", 0f)
            kaleid.setArg("model_y", 0f)
            kaleid.setArg("model_angle", 0f)
            kaleid.setArg("model_scale", 1f)
            kaleid.setArg("tex_x", 0f)
            kaleid.setArg("tex_y", 0f)
            kaleid.setArg("tex_angle", 0f)
            kaleid.setArg("tex_scale", 1f)
            kaleid.setArg("regularity", 100f)
            kaleid.setArg("roundedness", 0f)
            kaleid.initLocusFields(6)
            return kaleid
        }

        @JvmStatic
        fun create(
            source: Filter, intensity: Float, tx: Float,
            ty: Float, viewX: Float, viewY: Float, count: Float, phase: Float, scale: Float
        ): Filter {
            val kaleid = GlitchKaleidoscopeGL()
            kaleid.setArg("source", source)
            kaleid.setArg("intensity", intensity)
            kaleid.setArg("count", count)
            kaleid.setArg("perspective", 0f)
            // viewX and viewY set only the view offset, while model_x and model_y stay 0 and tx,
            // ty go to the texture offset instead.
            kaleid.setArg("view_x", viewX)
            kaleid.setArg("view_y", viewY)
            kaleid.setArg("view_angle", 0f)
            kaleid.setArg("view_scale", 1f)
            kaleid.setArg("model_x", 0f)
            kaleid.setArg("model_y", 0f)
            kaleid.setArg("model_angle", 0f)
            kaleid.setArg("model_scale", 1f)
            kaleid.setArg("tex_x", tx)
            kaleid.setArg("tex_y", ty)
            // Phase is stored under tex_angle and scale under tex_scale, while view_angle and
            // model_angle both stay 0.
            kaleid.setArg("tex_angle", phase)
            kaleid.setArg("tex_scale", scale)
            kaleid.setArg("regularity", 100f)
            kaleid.setArg("roundedness", 0f)
            kaleid.initLocusFields(6)
            return kaleid
        }
    }

}
