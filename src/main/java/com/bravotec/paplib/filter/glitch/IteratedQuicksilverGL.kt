/*
 * Configures a GPU glitch filter that runs an iterated quicksilver shader over a primary source
 * and an optional second image. The factories fill the named arguments with fixed defaults: zero
 * model offset and angle, phase 0 and ten iterations. They differ in whether source2 is separate
 * from source and in the model scale. completeProgram turns intensity, phase and count into
 * uniforms. When a second bitmap can be obtained, it also binds that bitmap to texture unit 1,
 * with a fit transform that matches its aspect ratio to the output.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class IteratedQuicksilverGL: ImageGeomTransformGL() {
    companion object {
        val TAG = IteratedQuicksilverGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * Passes the same filter as both source and source2, so both inputs come from one filter.
         * Only this overload calls initLocusFields.
         */
        @JvmStatic fun create(source: Filter?, intensity: Float): Filter {
            return IteratedQuicksilverGL().apply {
                setArg("source", source)
                setArg("source2", source)
                setArg("intensity", intensity)
                setArg("model_x", 0f)
                setArg("model_y", 0f)
                setArg("model_scale", 1f)
                setArg("model_angle", 0f)
                setArg("phase", 0f)
                setArg("count", 10)
                initLocusFields()

            }
        }

        @JvmStatic fun create(source: Filter?, source2: Filter?, intensity: Float): Filter {
            return IteratedQuicksilverGL().apply {
                setArg("source", source)
                setArg("source2", source2)
                setArg("intensity", intensity)
                setArg("model_x", 0f)
                setArg("model_y", 0f)
                setArg("model_scale", 1f)
                setArg("model_angle", 0f)
                setArg("phase", 0f)
                setArg("count", 10)

            }
        }

        /**
         * Identical to the two-source overload except that the caller's scale replaces the fixed
         * model_scale of 1.
         */
        @JvmStatic fun create(source: Filter?, source2: Filter?, intensity: Float, scale: Float): Filter {
            return IteratedQuicksilverGL().apply {
                setArg("source", source)
                setArg("source2", source2)
                setArg("intensity", intensity)
                setArg("model_x", 0f)
                setArg("model_y", 0f)
                setArg("model_scale", scale)
                setArg("model_angle", 0f)
                setArg("phase", 0f)
                setArg("count", 10)

            }
        }
    }

    override fun getName() = "glitch_iterated_quicksilver"

    override fun getProgramFileName() = "glitch_iterated_quicksilver"

    override fun isIntensityBlendable() = true

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val intensity = getFloat("intensity", args, defaultIntensity)
        // Intensity is squared and then scaled, so 5 gives 5 * 5 * 0.01 = 0.25.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity * intensity * .01f)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0f))
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 10))

        // When no second bitmap is returned, the texture binding is skipped and only the three
        // uniforms above are set.
        val source2 = getBitmap("source2", args, null)
        if (source2 != null) {
            // Both aspect ratios feed getFitTransform. For example, a 1600x1200 source2 gives
            // 1.333 against 0.5625 for a 1080x1920 output.
            val ar2 = source2.width.toFloat() / source2.height.toFloat()
            val modelMatrix = ImageTransformGL.getFitTransform(ar2, outWidth/outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, source2, modelMatrix.array)
        }
    }

    override fun copy(): Filter {
        val f = IteratedQuicksilverGL()
        super.copyChildren(f)
        return f
    }
}
