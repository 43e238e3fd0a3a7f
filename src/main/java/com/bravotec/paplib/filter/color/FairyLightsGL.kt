/*
 * Binds the light_stars shader as a geometric image transform over the source. create fills every
 * argument completeProgram reads. It also sets model_x, model_y, model_scale and model_angle,
 * which completeProgram here does not read. completeProgram reads the values back, falls back to
 * its own defaults when a key is absent, and passes them on as uniforms.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class FairyLightsGL : ImageGeomTransformGL() {

    override fun getName(): String {
        return "fairy_lights_gl"
    }

    override fun getProgramFileName(): String {
        return "light_stars"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Intensity falls back to the inherited defaultIntensity rather than 0, unlike the other
        // settings.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        // The defaults of dispersion 30 and regularity 10 apply only to filters built without
        // create, which stores 0 and 98 instead.
        program.add("u_Dispersion", GLFrameBufferWorker.FLOAT1, getFloat("dispersion", args, 30f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, getFloat("regularity", args, 10f))
        program.add("u_Vignetting", GLFrameBufferWorker.FLOAT1, getFloat("vignetting", args, 0f))
        // color1 defaults to 0xffffffff, the same value create stores, and is converted to four
        // floats for the shader.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, 0xffffffff.toInt())))
        // Here count goes to the shader as an integer uniform defaulting to 1, whereas HueFanGL
        // sends its count as a float.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
    }

    override fun copy(): Filter {
        val filter = FairyLightsGL()
        copyChildren(filter)
        return filter
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = FairyLightsGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, scale: Float): Filter {
            val filter = FairyLightsGL()
            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", scale)
            filter.setArg("model_angle", 0f)
            filter.setArg("random_seed", 0f)
            filter.setArg("regularity", 98f)
            filter.setArg("dispersion", 0f)
            filter.setArg("vignetting", 0f)
            filter.setArg("color1", 0xffffffff.toInt())
            filter.setArg("count", 1)
            return filter
        }
    }
}
