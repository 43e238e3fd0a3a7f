/*
 * Configures a GPU filter over the "source" input. create fills in an argument map, and
 * completeProgram later reads intensity and random_seed from the evaluated arguments and adds them
 * to the program named by getProgramFileName. The program uid is shared by every instance, so all
 * DustGL filters map to the same program whatever their arguments.
 */
package com.bravotec.paplib.filter.texture

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class DustGL : ImageGeomTransformGL() {

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity",  args, defaultIntensity))
        // A missing seed falls back to 0, the same value create always stores.
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed",  args, 0.0f))
    }

    override fun getProgramFileName(): String {
        return "texture_dust"
    }

    override fun copy(): Filter {
        val ret = DustGL()
        copyChildren(ret)
        return ret
    }

    override fun getName(): String {
        return "dust_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable() = true

    companion object {
        val TAG = DustGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, intensity: Float, scale: Float, count: Int): Filter {
            val ret = DustGL()
            ret.setArg("source", source)
            ret.setArg("intensity", intensity)
            ret.setArg("model_x", 0.0f)
            ret.setArg("model_y", 0.0f)
            ret.setArg("model_scale", scale)
            ret.setArg("model_angle", 0.0f)
            ret.setArg("random_seed", 0.0f)
            return ret
        }

    }
}
