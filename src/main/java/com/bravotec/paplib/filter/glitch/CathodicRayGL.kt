/*
 * Builds a glitch filter for the "glitch_cathodic_ray" shader program from a source plus
 * intensity, balance and a translation. create stores these as args, taking model_x and model_y
 * from tx and ty and fixing model_scale at 1.0, then calls initLocusFields. When the program is
 * built, completeProgram turns only intensity and balance into uniforms.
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

class CathodicRayGL : ImageGeomTransformGL() {
    companion object {
        /**
         * Created once per class at companion initialisation and returned by getProgramUid for
         * every instance, whatever its args.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = CathodicRayGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, balance: Float, tx: Float, ty: Float): Filter {
            val f = CathodicRayGL()
            f.setArg("source", source)
            f.setArg("intensity", intensity)
            f.setArg("balance", balance)
            f.setArg("model_x", tx)
            f.setArg("model_y", ty)
            f.setArg("model_scale", 1.0f)
            f.initLocusFields()
            return f
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Intensity and balance both use 0 as the getFloat fallback; the model_x, model_y and
        // model_scale args set in create are not added as uniforms in this method.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, getFloat("balance", args, 0f))
    }

    override fun getProgramFileName(): String {
        return "glitch_cathodic_ray"
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy = CathodicRayGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "glitch_cathodic_ray"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }
}
