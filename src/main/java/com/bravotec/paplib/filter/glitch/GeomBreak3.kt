/*
 * Sets up a GL geometry-transform filter that draws its source through the glitch_broken_geom3
 * shader program and adds one integer uniform, u_Count, to what the ImageGeomTransformGL base
 * supplies. The create factory fills in the source and the model placement args, and
 * completeProgram later reads count back from the args map when the program is completed.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GeomBreak3 : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "glitch_broken_geom3"

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // If count is missing from the args, getInt is given 1 as the fallback, so a filter built
        // without create still sends a defined count.
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 1))
    }

    public override fun copy(): Filter {
        val copy = GeomBreak3()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String = "glitch_broken_geom3"

    /**
     * Ignores args, so every instance returns the single uid generated when the companion object
     * is first initialised.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = Companion.uid

    override fun isIntensityBlendable(): Boolean = true

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GeomBreak3::class.java.toString()

        @JvmStatic
        fun create(source: Filter, scale: Float): Filter {
            val gb = GeomBreak3()
            gb.setArg("source", source)
            // The model is centred at 0.5, 0.5 with angle 0, so scale is the only placement value
            // a caller chooses here.
            gb.setArg("model_x", 0.5f)
            gb.setArg("model_y", 0.5f)
            gb.setArg("model_scale", scale)
            gb.setArg("model_angle", 0f)
            gb.setArg("count", 1)
            return gb
        }

    }
}
