/*
 * Configures a GPU glitch filter that renders iterated rectangular tiles with perspective and
 * distortion. The base factory sets view and texture placement to zero offset and angle with scale
 * 1, applies the caller's model scale, and starts perspective and sub aspect ratio at zero. The
 * longer factory adds translation, rotation, colour bleed and a perspective angle. completeProgram
 * converts these arguments into uniforms. It turns the perspective angle into a cotangent and the
 * sub aspect ratio into an exponential scale.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class IteratedRectTilesGL: ImageGeomTransformGL() {
    companion object {
        val TAG = IteratedRectTilesGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic fun create(source: Filter?, count: Int, intensity: Float, distortion: Float, scale: Float): Filter {
            return IteratedRectTilesGL().apply {
                setArg("source", source)

                setArg("perspective", 0f)
                // The count is stored as a Float here and read back with getFloat in
                // completeProgram, defaulting to 0 there.
                setArg("count", count.toFloat())

                setArg("view_x", 0f)
                setArg("view_y", 0f)
                setArg("view_angle", 0f)
                setArg("view_scale", 1f)

                setArg("model_x", 0f)
                setArg("model_y", 0f)
                setArg("model_angle", 0f)
                setArg("model_scale", scale)

                setArg("tex_x", 0f)
                setArg("tex_y", 0f)
                setArg("tex_angle", 0f)
                setArg("tex_scale", 1f)

                setArg("intensity", intensity)
                setArg("distortion", distortion)
                setArg("sub_aspect_ratio", 0f)
                setArg("lowres_color_bleed", 0f)
                initLocusFields()
            }
        }

        @JvmStatic fun create(source: Filter, count: Int, tx: Float, ty: Float, scale: Float, intensity: Float,
                              distortion: Float, colorBleed: Float, rotationAngle: Float, perspectiveAngle: Float): Filter {
            // The rotation goes into view_angle rather than model_angle, while the translation
            // goes into model_x and model_y. initLocusFields then runs a second time, after these
            // overrides.
            return create(source, count, intensity, distortion, scale).apply {
                setArg("perspective", Constant(perspectiveAngle))
                setArg("model_x", tx)
                setArg("model_y", ty)
                setArg("view_angle", rotationAngle)
                setArg("lowres_color_bleed", colorBleed)
                setArg("perspective", perspectiveAngle)
                initLocusFields()
            }
        }
    }

    override fun getName() = "glitch_iterated_recttiles"

    override fun getProgramFileName() = "glitch_iterated_recttiles"

    override fun supplyInverseModelTransform() = true

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // tan(pi/2 - angle) is the cotangent of the angle in radians. So pi/4 gives 1, and the
        // default 0 gives tan(pi/2), a very large finite value of about 1.6e16.
        val perspective = Math.tan(Math.PI/2 - getFloat("perspective", args, 0f)).toFloat()
        val distortion = getFloat("distortion", args, 0f)
        val subAspectRatio = getFloat("sub_aspect_ratio", args, 0f)
        val intensity = getFloat("intensity", args, defaultIntensity)
        val lowResColorBleed = getFloat("lowres_color_bleed", args, defaultIntensity)

        // sub aspect ratio maps exponentially to the tile aspect scale
        val arScale = Math.pow(1.03, subAspectRatio.toDouble()).toFloat()

        // arScale is 1 when sub_aspect_ratio is 0. A value of 10 gives 1.03^10 ≈ 1.344, and -10
        // gives about 0.744.
        program.add("u_Distortion", 21, distortion)
        program.add("u_Perspective", 21, perspective)
        program.add("u_SubAspectRatio", 21, arScale)
        program.add("u_Intensity", 21, intensity)
        program.add("u_LowResColorBleed", 21, lowResColorBleed)
        program.add("u_Count", 21, getFloat("count", args, 0f))
    }

    /**
     * Creates a bare instance and passes it to copyChildren before returning it.
     */
    override fun copy(): Filter {
        val f = IteratedRectTilesGL()
        super.copyChildren(f)
        return f
    }
}
