/*
 * Wraps the glitch_hue_offset_distorted shader as a geometry-transform GL filter whose effect is
 * placed by a caller-given model offset. create stores intensity, a fixed balance of -100, a
 * random seed of 0, and the offset as model_x and model_y with scale 1. completeProgram turns
 * intensity, balance and random_seed into float uniforms, and each falls back to 0 when missing.
 * The program uid is one value per class, shared by every instance.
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

import kotlin.jvm.JvmStatic

class HueOffsetDistortedGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        // A missing balance becomes 0 here, not the -100 that create stores, so a filter built
        // without create renders with a different balance.
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, getFloat("balance", args, 0f))
        program.add("u_RandomSeed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
    }


    override fun getProgramFileName(): String {
        return "glitch_hue_offset_distorted";
    }

    override fun doInverseModelTransform(): Boolean {
        return true;
    }

    override fun isIntensityBlendable(): Boolean {
        return true;
    }

    override fun copy(): Filter {
        val o = HueOffsetDistortedGL()
        copyChildren(o)
        return o
    }

    override fun getName(): String {
        return "glitch_hue_offset_distorted";
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG : String = HueOffsetDistortedGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity : Float, tx : Float, ty : Float): Filter {
            val f = HueOffsetDistortedGL()
            f.setArg("source", source)
            f.setArg("intensity", intensity)
            f.setArg("balance", -100f)
            f.setArg("model_x", tx)
            f.setArg("model_y", ty)
            f.setArg("model_scale", 1f)
            // The seed starts at 0. To get a different pattern, set random_seed on the returned
            // filter.
            f.setArg("random_seed", 0f)
            f.initLocusFields()
            return f
        }
    }
}
