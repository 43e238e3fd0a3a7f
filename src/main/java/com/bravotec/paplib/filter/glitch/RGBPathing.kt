/*
 * Configures the glitch_rgb_pathing GL filter. The create factory stores intensity, phase, count
 * and model placement args, and completeProgram reads them back with fallbacks and uploads them as
 * uniforms. Texture mirroring is switched off for this filter, and all instances share one program
 * uid.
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

class RGBPathing : ImageGeomTransformGL() {

    override fun copy(): Filter {
        val filter = RGBPathing()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return "glitch_rgb_pathing"
    }

    /**
     * Returns the class-wide uid whatever the args hold.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "glitch_rgb_pathing"
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Intensity is squared and scaled by 0.01, so 20 uploads as 4.0 and 10 as 1.0, and the
        // sign of the input is lost.
        val i = getFloat("intensity", args, 0f)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, i*i*0.01f)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0f))
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 4))
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun mirrorTexture(): Boolean {
        return false
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = RGBPathing::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, scale: Float): Filter {
            val filter = RGBPathing()
            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("phase", 0f)
            // Sets count to 4, the same value completeProgram falls back to when the arg is
            // absent.
            filter.setArg("count", 4)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_angle", 0f)
            filter.setArg("model_scale", scale)
            filter.initLocusFields()
            return filter
        }
    }
}
