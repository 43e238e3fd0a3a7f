/*
 * Configures a TV-style glitch preset run by the shader file "glitch_preset_tv", uploading
 * intensity, balance and brightness as uniforms. create places the effect at a caller-given model
 * position with a fixed scale. It is the only filter in this group whose doInverseModelTransform
 * returns true. All instances share one program uid.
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
import kotlin.jvm.JvmStatic

class PresetTV : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Intensity, balance and brightness each default to 0 when their arg is missing.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, Filter.getFloat("balance", args, 0f))
        program.add("u_Brightness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("brightness", args, 0f))
    }

    override fun getProgramFileName() = "glitch_preset_tv"

    override fun copy(): Filter {
        val filter = PresetTV()
        copyChildren(filter)
        return filter
    }

    override fun getName() = "glitch_preset_tv"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    /**
     * Returns true, unlike the other filters here, which keep the base class behaviour.
     */
    override fun doInverseModelTransform() = true

    override fun isIntensityBlendable() = true

    companion object {
        // Program uid
            internal var uid = GLUtilities.generateUid()
        val TAG = PresetTV::class.java.toString()

        @JvmStatic
        @JvmName("create")
        fun create(src: Filter?, intensity: Float, balance: Float, brightness: Float,
                   x: Float, y: Float): Filter {
            val filter = PresetTV()
            filter.setArg("source", src)
            filter.setArg("intensity", intensity)
            filter.setArg("brightness", brightness)
            filter.setArg("balance", balance)
            filter.setArg("model_x", x)
            filter.setArg("model_y", y)
            // The scale is fixed at 0.3 whatever the caller passes, and model_angle is not set
            // here.
            filter.setArg("model_scale", 0.3f)

            // Called after every setArg, so it sees the complete argument set.
            filter.initLocusFields()
            return filter
        }
    }
}
