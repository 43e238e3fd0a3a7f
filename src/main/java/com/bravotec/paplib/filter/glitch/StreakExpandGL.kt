/*
 * Defines a streak glitch filter drawn by the GL program "glitch_streak_expand" that has no
 * arguments of its own beyond the source and the model placement. create takes only the scale and
 * fixes position and angle at zero. completeProgram adds no uniforms, so the only inputs in play
 * are the source and the geometry that the ImageGeomTransformGL base handles.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class StreakExpandGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "glitch_streak_expand"

    override fun supplyInverseModelTransform(): Boolean = true

    override fun doInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable(): Boolean = true

    override fun copy(): Filter {
        val o = StreakExpandGL()
        this.copyChildren(o)
        return o
    }

    override fun getName(): String = "glitch_streak_expand"

    /**
     * Returns the class-wide id for every instance, whatever the args hold.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = StreakExpandGL.uid

    /**
     * Adds no uniforms for this filter.
     */
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = StreakExpandGL::class.java.toString()

        @JvmStatic
        fun create(source : Filter, scale : Float) : Filter {
            var f = StreakExpandGL()
            f.setArg("source",source)
            f.setArg("model_x",0f)
            f.setArg("model_y",0f)
            f.setArg("model_scale",scale)
            f.setArg("model_angle",0f)
            // Called after the source and the model arguments are stored.
            f.initLocusFields()
            return f
        }
    }
}
