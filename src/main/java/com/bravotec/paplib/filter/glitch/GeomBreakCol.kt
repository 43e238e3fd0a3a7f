/*
 * Configures the glitch_broken_geom_col shader filter, which sends u_Count and u_Intensity
 * uniforms like GeomBreak6. Here create fixes intensity at 50 instead of taking it from the
 * caller. create places the model at the caller's tx, ty with angle 0 and writes neutral view
 * values. Like GeomBreak5, it finishes with initLocusFields after every arg is set.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GeomBreakCol : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "glitch_broken_geom_col"

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 1))
        // The fallback of 0 only applies to filters not built through create, because create
        // always stores 50.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
    }

    public override fun copy(): Filter {
        val copy = GeomBreakCol()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String = "glitch_broken_geom_col"

    /**
     * Every GeomBreakCol shares one uid whatever its args hold, so changing count or intensity
     * leaves the id unchanged.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = Companion.uid

    override fun isIntensityBlendable(): Boolean = true
    override fun mirrorTexture() : Boolean = false

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GeomBreakCol::class.java.toString()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, count: Int): Filter {
            val gb = GeomBreakCol()
            gb.setArg("source", source)
            // No create parameter controls intensity, so every filter from this factory starts at
            // 50.
            gb.setArg("intensity", 50f)
            gb.setArg("model_x", tx)
            gb.setArg("model_y", ty)
            gb.setArg("model_scale", scale)
            gb.setArg("model_angle", 0f)
            gb.setArg("view_x", 0f)
            gb.setArg("view_y", 0f)
            gb.setArg("view_scale", 1f)
            gb.setArg("view_angle", 0f)
            gb.setArg("count", count)
            // Called only after the last setArg, so initLocusFields runs with the whole arg set
            // already stored.
            gb
                    .initLocusFields()
            return gb
        }

    }
}
