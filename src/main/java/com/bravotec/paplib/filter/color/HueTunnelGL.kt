/*
 * Configures a per-pixel GL colour program loaded from "color_hue_tunnel". The program takes
 * intensity, saturation and a hue offset as float uniforms, plus a model matrix built from offset
 * and scale. The angle is pinned to zero here, and the matrix is inverted before it is uploaded.
 * create seeds every argument this class reads, with identity placement and a zero hue offset. One
 * companion uid serves as the program key for every instance.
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

class HueTunnelGL : ImagePerPixelTransformGL() {

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // Missing arguments default to 0, so without create the intensity, saturation and hue
        // offset are all zero.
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
        // This is the same "hue_offsets" key that create sets to 0, uploaded under the singular
        // uniform name u_HueOffset.
        val hueOffset = getFloat("hue_offsets", args, 0f)
        program.add(
            "u_HueOffset",
            GLFrameBufferWorker.FLOAT1,
            hueOffset
        )
        val modelX = getFloat("model_x", args, 0f)
        val modelY = getFloat("model_y", args, 0f)
        val modelScale = getFloat("model_scale", args, 1f)
        // Rotation is fixed here, so any "model_angle" argument has no effect on this filter.
        val modelAngle = 0f
        val modelTransform = ImageTransformGL.getTransform(modelX, modelY, modelScale, modelAngle)

        // the shader receives the inverted model transform
        program.add(
            "u_ModelTransform",
            GLFrameBufferWorker.MATRIX3,
            ImageTransformGL.inverse(modelTransform).array
        )
    }

    override fun getProgramFileName(): String {
        return "color_hue_tunnel"
    }

    override fun copy(): Filter {
        return HueTunnelGL().also { out ->
            copyChildren(out)
        }
    }

    override fun getName(): String {
        return "hue_tunnel_gl"
    }

    /**
     * The key is independent of args, so every argument set maps to one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable() = true

    companion object {

        val TAG: String = HueTunnelGL::class.java.toString()

        /**
         * Generated once per companion initialisation and shared by all HueTunnelGL instances.
         */
        internal var uid: Long = GLUtilities.generateUid()

        /**
         * The factory fills every key completeProgram reads, so no getFloat fallback is used
         * unless an argument is later removed.
         */
        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            val filter = HueTunnelGL()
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
