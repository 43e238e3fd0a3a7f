/*
 * Configures a per-pixel GL colour program loaded from the "color_hue_hills" shader file.
 * completeProgram reads intensity, saturation and model placement from the filter's argument map
 * and uploads them as uniforms. Offset, scale and angle are combined into one 3x3 matrix by
 * ImageTransformGL.getTransform, and that matrix is uploaded as-is, without inversion.
 * getProgramUid returns the same companion uid for every instance and every argument map.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class HueHillsGL : ImagePerPixelTransformGL() {

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // A missing argument falls back to 0, so a filter built without create gets zero intensity
        // and zero saturation.
        val intensity = getFloat("intensity", args, 0f)
        program.add(
            "u_Intensity",
            GLFrameBufferWorker.FLOAT1,
            intensity
        )
        val saturation = getFloat("saturation", args, 0f)
        program.add(
            "u_Saturation",
            GLFrameBufferWorker.FLOAT1,
            saturation
        )
        // The placement defaults are the identity case: offset 0, scale 1, angle 0. create never
        // sets model_angle, so it keeps the default 0 unless it is set later.
        val modelX = getFloat("model_x", args, 0f)
        val modelY = getFloat("model_y", args, 0f)
        val modelScale = getFloat("model_scale", args, 1f)
        val modelAngle = getFloat("model_angle", args, 0f)
        val modelTransform = ImageTransformGL.getTransform(modelX, modelY, modelScale, modelAngle)

        program.add(
            "u_ModelTransform",
            GLFrameBufferWorker.MATRIX3,
            modelTransform.array
        )
    }

    override fun getProgramFileName(): String {
        return "color_hue_hills"
    }

    override fun copy(): Filter {
        return HueHillsGL().also { out ->
            copyChildren(out)
        }
    }

    override fun getName(): String {
        return "hue_hills_gl"
    }

    /**
     * The result does not depend on args; every HueHillsGL gives the same key.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable() = true

    companion object {

        val TAG: String = HueHillsGL::class.java.toString()

        /**
         * Generated once when the companion is initialised and shared by all instances.
         */
        internal var uid: Long = GLUtilities.generateUid()

        /**
         * Builds a filter that reads from source at the given intensity, with identity placement
         * and zero saturation.
         */
        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            val filter = HueHillsGL()
            filter.setArg("source", source)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", 1f)
            filter.setArg("intensity", intensity)
            filter.setArg("hue_offsets", 0f)
            filter.setArg("saturation", 0f)
            return filter
        }
    }
}
