/*
 * Sets up a GL shader filter that loads the glitch_bw_sat_separate program and passes it two float
 * uniforms, u_Intensity and u_Balance, taken from the intensity and balance arguments. The create
 * factory sets those arguments along with source and a model placement of zero offset and unit
 * scale. ImageGeomTransformGL drives the rendering through the overridden hooks.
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

class BWSatSeparateGL : ImageGeomTransformGL()
{
    /**
     * Ignores args and returns the class-wide uid, so every instance and every argument set
     * reports the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Both uniforms pass 0 as the fallback when the argument is missing. The create factory
        // always stores both, so filters it builds never hit that fallback.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, getFloat("balance", args, 0f))
    }

    override fun getProgramFileName(): String {
        return "glitch_bw_sat_separate"
    }

    override fun getName(): String {
        return "glitch_bw_sat_separate"
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val bw = BWSatSeparateGL()
        copyChildren(bw)
        return bw
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        /**
         * Generated once when the companion object loads, and shared by all instances through
         * getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = BWSatSeparateGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, balance: Float): Filter
        {
            return BWSatSeparateGL().apply {
                setArg("source", source)
                setArg("intensity", intensity)
                setArg("balance", balance)
                setArg("model_x", 0f)
                setArg("model_y", 0f)
                setArg("model_scale", 1f)
            }
        }
    }
}
