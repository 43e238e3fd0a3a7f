/*
 * Sets up a GPU grain filter whose program receives a squared, scaled intensity and an integer
 * count. create fills the argument map, including model position, scale and angle keys that this
 * class does not read itself. completeProgram turns the stored arguments into program values.
 */
package com.bravotec.paplib.filter.texture

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class PerlinGrainGL : ImageGeomTransformGL() {

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val intensity = Filter.getFloat("intensity",  args, defaultIntensity)
        // Count defaults to 3 when absent.
        val count = Filter.getInt("count",  args, 3)
        // Intensity is squared and scaled by 0.01, so 5 becomes 0.25 and 10 becomes 1.0; squaring
        // drops the sign, so -5 also gives 0.25.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity * intensity * 0.01f)
        program.add("u_Count", GLFrameBufferWorker.INT1, count)
    }

    override fun getProgramFileName(): String {
        return "texture_perlin_grain"
    }

    override fun copy(): Filter {
        val ret = PerlinGrainGL()
        copyChildren(ret)
        return ret
    }

    override fun getName(): String {
        return "perlin_grain_gl"
    }

    /**
     * Returns one uid per class, generated once when the companion is initialised, so the program
     * does not vary with the arguments.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable() = true

    companion object {
        val TAG = PerlinGrainGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, intensity: Float, scale: Float, count: Int): Filter {
            val ret = PerlinGrainGL()
            ret.setArg("source", source)
            ret.setArg("intensity", intensity)
            ret.setArg("model_x", 0.0f)
            ret.setArg("model_y", 0.0f)
            ret.setArg("model_scale", scale)
            ret.setArg("model_angle", 0.0f)
            ret.setArg("count", count)
            return ret
        }

    }

}
