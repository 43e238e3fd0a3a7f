/*
 * Builds a glitch filter that renders its source through the glitch_broken_geom4 shader with an
 * integer u_Count uniform, and the caller chooses the translation and the count in create. Unlike
 * GeomBreak3, it turns texture mirroring off, and its create also writes the view args with
 * neutral values: offset 0, scale 1 and angle 0.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class GeomBreak4 : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "glitch_broken_geom4"

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 1))
    }

    public override fun copy(): Filter {
        val copy = GeomBreak4()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String = "glitch_broken_geom4"

    override fun getProgramUid(args: HashMap<String, Value>): Long = Companion.uid

    override fun isIntensityBlendable(): Boolean = true
    /**
     * Returns false, while GeomBreak3 does not override this and keeps the base class's choice.
     */
    override fun mirrorTexture() : Boolean = false

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = GeomBreak4::class.java.toString()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, count: Int): Filter {
            val gb = GeomBreak4()
            gb.setArg("source", source)
            gb.setArg("model_x", tx)
            gb.setArg("model_y", ty)
            gb.setArg("model_scale", scale)
            gb.setArg("model_angle", 0f)
            gb.setArg("view_x", 0f)
            gb.setArg("view_y", 0f)
            gb.setArg("view_scale", 1f)
            gb.setArg("view_angle", 0f)
            // count is stored without any check, so a value of zero or below reaches u_Count
            // unchanged.
            gb.setArg("count", count)
            return gb
        }

    }
}
