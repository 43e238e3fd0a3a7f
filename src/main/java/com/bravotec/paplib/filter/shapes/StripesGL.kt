/*
 * Builds a GL filter that warps its source through the shader program named distort_stripes.
 * completeProgram reads dampening, intensity and random_seed from the evaluated arguments and
 * passes them as float uniforms. create assembles an instance with a source filter, a view offset,
 * a model scale, zero angles and offsets, and zero seed, intensity and dampening. All instances
 * share one program uid held in the companion object. copy returns a fresh instance that
 * copyChildren fills from this one.
 */
package com.bravotec.paplib.filter.shapes

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class StripesGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String
        = "distort_stripes"
    override fun getName(): String
        = "stripes_gl"
    override fun isIntensityBlendable(): Boolean
        = true

    override fun copy(): Filter {
        val copy = StripesGL()
        copyChildren(copy)
        return copy
    }

    /**
     * The same uid comes back for every argument map, so all instances reuse one program and only
     * the uniforms differ between draws.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
        outWidth: Float, outHeight: Float, evalContext: EvalContext
    ) {
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, getFloat("dampening", args, 0.0f))
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, defaultIntensity))
    }

    companion object {

        val TAG = StripesGL::class.java.toString()
        /**
         * Generated once, when the companion object is first loaded, and handed to every instance
         * by getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()

        fun create(source: Filter, modelScale: Float, tx: Float, ty: Float): Filter {
            val filter = StripesGL()
            filter.setArg("source", source)
            filter.setArg("view_x", tx)
            filter.setArg("view_y", ty)
            filter.setArg("view_angle", 0.0f)
            filter.setArg("view_scale", 1.0f)
            filter.setArg("model_x", 0.0f)
            filter.setArg("model_y", 0.0f)
            filter.setArg("model_angle", 0.0f)
            filter.setArg("model_scale", modelScale)
            filter.setArg("random_seed", 0.0f)
            filter.setArg("intensity", Constant(0.0f))
            filter.setArg("dampening", Constant(0.0f))
            return filter
        }
    }
}
