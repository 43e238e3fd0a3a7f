/*
 * Configures the glitch_broken_geom_rgb shader filter. Its Kotlin side sends the same uniforms as
 * GeomBreakCol, u_Count and u_Intensity, and its create sets the same args with intensity fixed at
 * 50 and a neutral view. Apart from the program name and uid, the difference is that this create
 * does not call initLocusFields.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GeomBreakRGB : ImageGeomTransformGL() {
    override fun getProgramFileName(): String = "glitch_broken_geom_rgb"

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 1))
        // intensity falls back to 0 when absent, which only affects filters not built through
        // create.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
    }

    /**
     * copy builds a fresh instance and passes it to copyChildren. The class declares no instance
     * fields of its own that would need copying here.
     */
    public override fun copy(): Filter {
        val copy = GeomBreakRGB()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String = "glitch_broken_geom_rgb"

    override fun getProgramUid(args: HashMap<String, Value>): Long = Companion.uid

    override fun isIntensityBlendable(): Boolean = true
    override fun mirrorTexture() : Boolean = false

    companion object {
        /**
         * Generated once when the companion object is initialised, and returned by getProgramUid
         * for every instance and every args map.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = GeomBreakRGB::class.java.toString()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, count: Int): Filter {
            val gb = GeomBreakRGB()
            gb.setArg("source", source)
            // As in GeomBreakCol, intensity is fixed at 50 rather than being a create parameter.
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
            return gb
        }

    }
}
