/*
 * Configures a GPU filter that renders a source filter through the glitch_ghosting_light shader
 * program, placed by model_x, model_y and model_scale through ImageGeomTransformGL. create records
 * the source and the count, intensity and dampening values as named args. completeProgram binds
 * those values as float uniforms, with 0.0f passed as the default for each. Every instance reports
 * the one uid generated in the companion object.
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

class LinearGhostingLightGL : ImageGeomTransformGL() {

    override fun getName(): String {
        return "glitch_linear_ghosting_light_gl"
    }

    override fun getProgramFileName(): String {
        return "glitch_ghosting_light"
    }

    /**
     * Does not look at args, so every instance and argument set gets the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val r = LinearGhostingLightGL()
        copyChildren(r)
        return r
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0.0f))
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 0.0f))
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, getFloat("dampening", args, 0.0f))
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = LinearGhostingLightGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, count: Float, intensity: Float, dampening: Float, tx: Float, ty: Float, scale: Float): Filter {
            val f = LinearGhostingLightGL()
            f.setArg("source", source)
            f.setArg("model_x", tx)
            f.setArg("model_y", ty)
            f.setArg("model_scale", scale)
            f.setArg("count", count)
            f.setArg("intensity", intensity)
            f.setArg("dampening", dampening)
            return f
        }
    }
}
