/*
 * Configures the glitch_broken_geom5 shader filter, which differs from its siblings by a float
 * u_Mode uniform set through the mode parameter of create. create centres the model at 0.5, 0.5,
 * writes neutral view values, fixes count at 1 and stores mode. It then calls initLocusFields once
 * every arg is in place.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GeomBreak5 : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "glitch_broken_geom5"

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // mode is sent as a float, and when the args lack it the fallback is 10, not a value any
        // create caller supplied.
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, Filter.getFloat("mode", args, 10f))
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 1))
    }

    public override fun copy(): Filter {
        val copy = GeomBreak5()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String = "glitch_broken_geom5"

    override fun getProgramUid(args: HashMap<String, Value>): Long = Companion.uid

    override fun isIntensityBlendable(): Boolean = true
    override fun mirrorTexture(): Boolean = false

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GeomBreak5::class.java.toString()

        @JvmStatic
        fun create(source: Filter, scale: Float, mode: Float): Filter {
            val gb = GeomBreak5()
            gb.setArg("source", source)
            gb.setArg("model_x", 0.5f)
            gb.setArg("model_y", 0.5f)
            gb.setArg("model_scale", scale)
            gb.setArg("model_angle", 0f)
            gb.setArg("view_x", 0f)
            gb.setArg("view_y", 0f)
            gb.setArg("view_scale", 1f)
            gb.setArg("view_angle", 0f)
            gb.setArg("count", 1)
            gb.setArg("mode", mode)
            // This call comes after all the setArg calls, so initLocusFields runs with count and
            // mode already stored. Moving it earlier would run it before those args exist.
            gb
                    .initLocusFields()
            return gb
        }

    }
}
