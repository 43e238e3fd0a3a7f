/*
 * Builds a GPU filter that hands an intensity, a dampening amount and a two-part direction to the
 * program named by getProgramFileName. create stores the arguments, and completeProgram reads them
 * back, using defaults when a key is absent. One uid is kept per class, so every instance gives
 * the same getProgramUid result regardless of its arguments.
 */
package com.bravotec.paplib.filter.texture

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class HeightShadowGL : ImageGeomTransformGL() {

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity",  args, defaultIntensity))
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, Filter.getFloat("dampening",  args, 0f))
        // offset_x and offset_y are packed in that order into one two-float value; each defaults
        // to 1, so an empty argument map yields (1, 1).
        program.add("u_Direction", GLFrameBufferWorker.FLOAT2, floatArrayOf(Filter.getFloat("offset_x",  args, 1f), Filter.getFloat("offset_y",  args, 1f)))
    }

    override fun getProgramFileName(): String {
        return "texture_height_shadow"
    }

    override fun copy(): Filter {
        val ret = HeightShadowGL()
        copyChildren(ret)
        return ret
    }

    override fun getName(): String {
        return "height_shadow_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable() = true

    companion object {
        val TAG = HeightShadowGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, intensity: Float, offsetX: Float, offsetY: Float): Filter {
            val ret = HeightShadowGL()
            ret.setArg("source", source)
            ret.setArg("intensity", intensity)
            // This factory has no dampening parameter and always stores 0.
            ret.setArg("dampening", 0.0f)
            ret.setArg("offset_x", offsetX)
            ret.setArg("offset_y", offsetY)
            return ret
        }

    }

}
