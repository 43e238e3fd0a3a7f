/*
 * Sets up the glitch_broken_geom6 shader filter with two extra uniforms, the integer u_Count and
 * the float u_Intensity, both read from the args when the program is completed. Among these
 * factories, only this create lets the caller choose the model angle. It anchors the model at 0, 0
 * rather than at the 0.5, 0.5 centre used by GeomBreak3 and GeomBreak5.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GeomBreak6 : ImageGeomTransformGL() {
    override fun getProgramFileName(): String = "glitch_broken_geom6"

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 1))
        // intensity falls back to 0 only for filters whose args lack it, because create always
        // stores the caller's value.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
    }

    public override fun copy(): Filter {
        val copy = GeomBreak6()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String = "glitch_broken_geom6"

    /**
     * The same uid is returned for any count or intensity, so the id does not change when these
     * args change.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = Companion.uid

    override fun isIntensityBlendable(): Boolean = true
    override fun mirrorTexture() : Boolean = false

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GeomBreak6::class.java.toString()

        @JvmStatic
        fun create(source: Filter, scale: Float, intensity: Float, angle: Float, count: Int): Filter {
            val gb = GeomBreak6()
            gb.setArg("source", source)
            gb.setArg("intensity", intensity)
            // Zero here, where GeomBreak3 and GeomBreak5 use 0.5, so the same scale and angle
            // place the image differently.
            gb.setArg("model_x", 0f)
            gb.setArg("model_y", 0f)
            gb.setArg("model_scale", scale)
            gb.setArg("model_angle", angle)
            gb.setArg("view_x", 0f)
            gb.setArg("view_y", 0f)
            gb.setArg("view_scale", 1f)
            gb.setArg("view_angle", 0f)
            gb.setArg("count", count)
            return gb
        }

    }
}
