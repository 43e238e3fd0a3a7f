/*
 * Defines a streak glitch filter drawn by the GL program "glitch_streak_interpolate" and tuned by
 * count, length and balance. create takes scale and count from the caller, fixes position and
 * angle at zero, and starts length at 100 and balance at 0. completeProgram sends all three
 * arguments unchanged as float uniforms.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class StreakInterpolateGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "glitch_streak_interpolate"

    override fun doInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable(): Boolean = true

    override fun supplyInverseModelTransform(): Boolean = true

    override fun copy(): Filter {
        val o = StreakInterpolateGL()
        this.copyChildren(o)
        return o
    }

    override fun getName(): String = "glitch_streak_interpolate"

    /**
     * Returns the class-wide id for every instance, whatever the args hold.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = StreakInterpolateGL.uid

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // count is read as a Float, unlike StreakDichotomic's integer count, so fractional values
        // reach the shader as they are.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 0f))
        // The fallback of 100 matches the length create starts with, so a missing key and a
        // freshly created filter send the same value.
        program.add("u_Length", GLFrameBufferWorker.FLOAT1, getFloat("length", args, 100f))
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, getFloat("balance", args, 0f))
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = StreakInterpolateGL::class.java.toString()

        @JvmStatic
        fun create(source : Filter, scale : Float, count: Float) : Filter {
            var f = StreakInterpolateGL()
            f.setArg("source",source)
            f.setArg("count",count)
            f.setArg("model_x",0f)
            f.setArg("model_y",0f)
            f.setArg("model_scale",scale)
            f.setArg("model_angle",0f)
            f.setArg("length",100f)
            f.setArg("balance",0f)
            // Called last, after count, length and balance are set.
            f.initLocusFields()
            return f
        }
    }
}
