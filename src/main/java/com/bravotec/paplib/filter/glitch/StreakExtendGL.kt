/*
 * Defines a streak glitch filter drawn by the GL program "glitch_streak_extend". Besides the model
 * placement, it is controlled by two float arguments, shadows and length. create takes length from
 * the caller, sets shadows to 0, and places the model at the origin with no rotation.
 * completeProgram passes both arguments through unchanged as uniforms, using 0 for either one when
 * it is absent.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class StreakExtendGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "glitch_streak_extend"

    override fun doInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable(): Boolean = true

    override fun supplyInverseModelTransform(): Boolean = true

    override fun copy(): Filter {
        val o = StreakExtendGL()
        this.copyChildren(o)
        return o
    }

    override fun getName(): String = "glitch_streak_extend"

    /**
     * Returns the class-wide id for every instance, whatever the args hold.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = StreakExtendGL.uid

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, getFloat("shadows", args, 0f))
        // No remapping is applied, so the length the caller gave create is exactly what u_Length
        // receives.
        program.add("u_Length", GLFrameBufferWorker.FLOAT1, getFloat("length", args, 0f))
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = StreakExtendGL::class.java.toString()

        @JvmStatic
        fun create(source : Filter, scale : Float, length: Float) : Filter {
            var f = StreakExtendGL()
            f.setArg("source",source)
            f.setArg("model_x",0f)
            f.setArg("model_y",0f)
            f.setArg("model_scale",scale)
            f.setArg("model_angle",0f)
            f.setArg("shadows",0f)
            f.setArg("length",length)
            // Called last, after shadows and length are in place.
            f.initLocusFields()
            return f
        }
    }

}
