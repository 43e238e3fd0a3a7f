/*
 * Sets up a GPU filter that draws a grid over its source with the "border_technical_grid" program.
 * create stores the default separation, cell count, line thickness, colours and model placement.
 * completeProgram turns these into uniforms, scaling separation and thickness from their percent
 * units to fractions. Every instance reports the companion's single program id.
 */
package com.bravotec.paplib.filter.border

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 * Title-block grid drawn over the picture: count x count cells of color1 lines (thickness in
 * tenths of a percent), a frame at separation percent of the height, on background_color.
 */
class TechnicalGridGL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = TechnicalGridGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter): Filter {
            return TechnicalGridGL().apply {
                setArg("source", source)
                setArg("separation", 6.0f)
                // Stored as an Int, but completeProgram reads it with getFloat and sends it as a
                // float uniform.
                setArg("count", 4)
                setArg("thickness", 5.0f)
                setArg("color1", Color.BLACK)
                setArg("background_color", Color.WHITE)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_scale", 1.0f)
            }
        }
    }

    override fun getName() = "technical_grid_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "border_technical_grid"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Colours are ARGB ints, converted by colorToFloat4 into four floats. Missing args fall
        // back to black lines on a white background.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))
        program.add("u_Background", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("background_color", args, Color.WHITE)))
        // Percent to fraction: the default 6 becomes 0.06.
        program.add("u_Separation", GLFrameBufferWorker.FLOAT1, getFloat("separation", args, 6.0f) * 0.01f)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 4.0f))
        // Tenths of a percent to fraction: thickness 5 becomes 0.005, a scale ten times finer than
        // the one used for separation.
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 5.0f) * 0.001f)
    }

    /**
     * The copy is a new instance filled by copyChildren and keeps the shared program id.
     */
    override fun copy(): Filter {
        val n = TechnicalGridGL()
        copyChildren(n)
        return n
    }
}
