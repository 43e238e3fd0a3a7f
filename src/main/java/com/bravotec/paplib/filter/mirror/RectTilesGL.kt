/*
 * Configures the filter drawn by the mirror_recttiles shader; its completeProgram does the same
 * work as HexTilesGL. It converts the perspective angle to a focal distance and the sub aspect
 * ratio to 1.03 raised to that value, then uploads distortion, focal distance, ratio, intensity
 * and low-res color bleed as float uniforms. The basic factory fills every transform argument with
 * neutral values apart from model_scale. The extended factory starts from the basic one and
 * overwrites placement, rotation, color bleed and perspective.
 */
package com.bravotec.paplib.filter.mirror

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

class RectTilesGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Perspective 0 gives tan(pi/2), a huge focal distance, so the default output has no
        // visible perspective.
        val focalDistance = Math.tan(Math.PI / 2.0 - Filter.getFloat("perspective", args, 0f)).toFloat()
        val distortion = Filter.getFloat("distortion", args, 0f)
        val subAspectRatio = Filter.getFloat("sub_aspect_ratio", args, 0f)
        val intensity = Filter.getFloat("intensity", args, defaultIntensity)
        // Missing color bleed falls back to defaultIntensity. Both factories always store a value,
        // so this fallback matters only for argument maps that lack the key.
        val lowResColorBleed = Filter.getFloat("lowres_color_bleed", args, defaultIntensity)

        // exponential mapping, 0 gives a ratio of 1
        val subAspectRatioSwitched = Math.pow(1.03, subAspectRatio.toDouble()).toFloat()

        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, focalDistance)
        program.add("u_SubAspectRatio", GLFrameBufferWorker.FLOAT1, subAspectRatioSwitched)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_LowResColorBleed", GLFrameBufferWorker.FLOAT1, lowResColorBleed)
    }

    override fun supplyInverseModelTransform(): Boolean {
        // Answers true, as HexTilesGL does; the kaleidoscope filters leave this to the inherited
        // implementation.
        return true
    }

    // the program is identical for all parameters, normal programUid suffices
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "mirror_recttiles"
    }

    override fun copy(): Filter {
        val copy = RectTilesGL()
        // No state lives outside what copyChildren transfers, so this yields a full copy.
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "recttiles_gl"
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = RectTilesGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, distortion: Float, scale: Float): Filter {
            val filter = RectTilesGL()

            filter.setArg("source", source)
            filter.setArg("perspective", 0f)
            filter.setArg("view_x", 0f)
            filter.setArg("view_y", 0f)
            filter.setArg("view_angle", 0f)
            filter.setArg("view_scale", 1f)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_angle", 0f)
            // The caller's scale goes only to the model transform, while the view and texture
            // transforms stay neutral.
            filter.setArg("model_scale", scale)
            filter.setArg("tex_x", 0f)
            filter.setArg("tex_y", 0f)
            filter.setArg("tex_angle", 0f)
            filter.setArg("tex_scale", 1f)
            filter.setArg("intensity", intensity)
            filter.setArg("distortion", distortion)
            filter.setArg("sub_aspect_ratio", 0f)
            // Stores an explicit 0 rather than relying on the defaultIntensity fallback in
            // completeProgram.
            filter.setArg("lowres_color_bleed", 0f)
            return filter
        }

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, distortion: Float, colorBleed: Float, rotationAngle: Float, perspectiveAngle: Float): Filter {
            // Starts from the basic factory, then overwrites values: tx and ty move the model,
            // rotationAngle turns the view rather than the model, and perspectiveAngle in radians
            // feeds the cot mapping, so 0.25 gives a focal distance of about 3.92.
            val filter = create(source, intensity, distortion, scale)
            filter.setArg("perspective", Constant(perspectiveAngle))
            filter.setArg("model_x", tx)
            filter.setArg("model_y", ty)
            filter.setArg("view_angle", rotationAngle)
            filter.setArg("lowres_color_bleed", colorBleed)
            filter.setArg("perspective", perspectiveAngle)
            return filter
        }
    }
}
