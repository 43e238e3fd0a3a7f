/*
 * Sets up a GPU filter that draws a source filter through the glitch_logistic_shift2 shader
 * program. It returns false from mirrorTexture and binds count as an integer uniform. create fixes
 * every setting except scale, and completeProgram reads intensity and count back into uniforms
 * when the program is built.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import kotlin.jvm.JvmStatic

class LogisticShift2 : ImageGeomTransformGL() {

    override fun getName(): String {
        return "glitch_logistic_shift2"
    }

    override fun getProgramFileName(): String {
        return "glitch_logistic_shift2"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun mirrorTexture(): Boolean { return false }

    override fun copy(): Filter {
        val r = LogisticShift2()
        copyChildren(r)
        return r
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0.0f))
        // count is bound as INT1 with 12 given as getInt's default, which is the same value create
        // stores.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 12))
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = LogisticShift2::class.java.toString()

        @JvmStatic
        fun create(source: Filter, scale: Float): Filter {
            val f = LogisticShift2()
            f.setArg("source", source)
            f.setArg("intensity", 100.0f)
            f.setArg("count", 12)
            f.setArg("model_x", 0.0f)
            f.setArg("model_y", 0.0f)
            f.setArg("model_scale", scale)
            f.setArg("model_angle", 0.0f)
            return f
        }
    }
}
