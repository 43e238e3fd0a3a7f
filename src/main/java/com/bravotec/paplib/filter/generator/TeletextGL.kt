/*
 * Configures a GPU generator for the generator_teletext shader program, which needs no source
 * image. completeProgram sends only a variability value and a perspective term as uniforms, and
 * the companion's create presets neutral geometry together with the caller's regularity.
 */
package com.bravotec.paplib.filter.generator

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class TeletextGL : ImageGeomTransformGL() {
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val regularity = getFloat("regularity", args, 0f)
        // Variability is 100 minus regularity, so a regularity of 0 (the default) gives 100 and a
        // regularity of 100 gives 0.
        val variability = 100 - regularity
        val perspective = getFloat("perspective", args, 0f)
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        // Sent as tan(π/2 − perspective), the cotangent of a perspective angle in radians; at 0
        // this is a very large finite number.
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, Math.tan(Math.PI/2 - perspective).toFloat())
    }

    override fun getProgramFileName(): String {
        return "generator_teletext"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val c: Filter = TeletextGL()
        copyChildren(c)
        return c
    }

    override fun getName(): String {
        return "teletext_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Every instance reports the same class-wide uid, generated once when the companion is
        // initialised.
        return uid
    }


    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG: String = TeletextGL::class.java.toString()

        fun create(regularity : Float): Filter {
            val gen = TeletextGL()
            gen.setArg("model_x", 0f)
            gen.setArg("model_y", 0f)
            gen.setArg("model_scale", 1f)
            gen.setArg("model_angle", 0f)
            gen.setArg("aspect_ratio", 1f)
            gen.setArg("posterize_cout", 256f)
            gen.setArg("regularity", regularity)
            gen.setArg("perspective", 0f)
            return gen
        }
    }
}
