/*
 * Wraps a source filter in the "fractal_iterated_scaling" GL program, whose only extra uniform is
 * the repeat count. Translation and scale travel in the base class's model arguments, which create
 * fills in. The filter reports itself as intensity-blendable and turns texture mirroring off.
 */
package com.bravotec.paplib.filter.fractal

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class IteratedScaling : ImageGeomTransformGL() {

    override fun getName() = "fractal_iterated_scaling"

    override fun getProgramFileName() = "fractal_iterated_scaling"

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun mirrorTexture(): Boolean {
        return false
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Unlike the other filters here, count is read and sent as a float (FLOAT1, default 1), so
        // fractional counts such as 2.5 reach the shader unchanged.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 1f))
    }

    override fun copy(): Filter {
        val ret = IteratedScaling()
        copyChildren(ret)
        return ret
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = IteratedScaling::class.java.toString()
        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, count: Float): Filter {
            val ret = IteratedScaling()
            ret.setArg("source", source)
            ret.setArg("model_x", tx)
            ret.setArg("model_y", ty)
            ret.setArg("model_scale", scale)
            ret.setArg("model_angle", 0f)
            ret.setArg("view_x", 0f)
            ret.setArg("view_y", 0f)
            ret.setArg("view_scale", 1f)
            ret.setArg("view_angle", 0f)
            ret.setArg("count", count)
            return ret
        }
    }
}
