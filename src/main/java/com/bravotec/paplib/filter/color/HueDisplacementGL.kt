/*
 * Binds a hue displacement shader as a geometric image transform, with an optional second image on
 * texture unit 1. The three create overloads differ only in whether source2 is a separate filter
 * or the source itself, and in the model scale. All of them set phase 0, saturation 50 and
 * distortion 0. completeProgram squares the intensity before sending it and passes phase,
 * distortion and saturation unchanged. When a second image is present, it is fitted to the
 * output's aspect ratio.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class HueDisplacementGL : ImageGeomTransformGL() {

    override fun getName(): String {
        return "huedisplacement_gl"
    }

    override fun getProgramFileName(): String {
        return "color_huedisplacement"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Intensity is squared and scaled by 0.01, so 100 maps to 100 and 50 maps to 25, which
        // gives finer control at low settings.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity).let { it * it * .01f })
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0f))
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, getFloat("distortion", args, 0f))
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 50f))
        // source2 is optional: because the default is null, a missing image skips the texture
        // binding, and no second texture is added.
        val bitmap = getBitmap("source2", args, null)
        if (bitmap != null) {
            // The fit transform compares the image's width-to-height ratio with the output's. For
            // example, a 1000 by 500 image gives 2, against 0.5625 for a 1080 by 1920 output.
            val ratio = bitmap.width.toFloat() / bitmap.height
            program.addTexture(1, bitmap, ImageTransformGL.getFitTransform(ratio, outWidth / outHeight, 0f, 0f, 1f, 0f).array)
        }
    }

    override fun copy(): Filter {
        val filter = HueDisplacementGL()
        copyChildren(filter)
        return filter
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = HueDisplacementGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            // This overload stores the source as source2 as well, so the same image feeds both
            // texture inputs.
            val filter = HueDisplacementGL()
            filter.setArg("source", source)
            filter.setArg("source2", source)
            filter.setArg("intensity", intensity)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", 1f)
            filter.setArg("model_angle", 0f)
            filter.setArg("phase", 0f)
            filter.setArg("saturation", 50f)
            filter.setArg("distortion", 0f)
            return filter
        }

        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity: Float): Filter {
            val filter = HueDisplacementGL()
            filter.setArg("source", source)
            filter.setArg("source2", source2)
            filter.setArg("intensity", intensity)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", 1f)
            filter.setArg("model_angle", 0f)
            filter.setArg("phase", 0f)
            filter.setArg("saturation", 50f)
            filter.setArg("distortion", 0f)
            return filter
        }

        /**
         * This is the same as the two-input overload, except that the caller chooses model_scale
         * instead of it being fixed at 1.
         */
        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity: Float, scale: Float): Filter {
            val filter = HueDisplacementGL()
            filter.setArg("source", source)
            filter.setArg("source2", source2)
            filter.setArg("intensity", intensity)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", scale)
            filter.setArg("model_angle", 0f)
            filter.setArg("phase", 0f)
            filter.setArg("saturation", 50f)
            filter.setArg("distortion", 0f)
            return filter
        }
    }
}
