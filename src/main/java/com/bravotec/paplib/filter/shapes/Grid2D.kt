/*
 * Configures a GPU geometry-transform filter that draws a grid with the "shape_grid" shader over a
 * source filter. create records the source, line thickness, glow, colour, cell count and an
 * origin-centred model transform as named args. completeProgram later turns the thickness, colour,
 * count and glow args into uniforms. One class-wide uid is returned for any args, so all grids use
 * the same program.
 */
package com.bravotec.paplib.filter.shapes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class Grid2D : ImageGeomTransformGL() {
    override fun copy(): Filter = Grid2D().also { copyChildren(it) }

    override fun getName() = "shape_grid2d"

    /**
     * The shader file name differs from the filter name returned by getName, so renaming one does
     * not rename the other.
     */
    override fun getProgramFileName() = "shape_grid"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        program.add("u_Thickness",      GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 0f))
        program.add("u_Color1",         GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, 0xffffffff.toInt())))
        // count falls back to 1 when absent; create always sets it from the caller's count.
        program.add("u_Count",          GLFrameBufferWorker.FLOAT1, getInt("count", args, 1))
        // The glow arg feeds the u_Blur uniform, read as an Int with a fallback of 1.
        program.add("u_Blur",           GLFrameBufferWorker.FLOAT1, getInt("glow", args, 1))
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = Grid2D::class.java.toString()

        /**
         * Places the model at the origin with zero angle and the caller's scale.
         */
        @JvmStatic
        fun create(source: Filter,
                             thickness: Float,
                             glow: Float,
                             scale: Float,
                             color: Int,
                             count: Float): Filter {
            val d: Grid2D = Grid2D()

            d.setArg("source",         source)
            d.setArg("thickness",      thickness)
            d.setArg("glow",           glow)
            d.setArg("model_x",        0f)
            d.setArg("model_y",        0f)
            d.setArg("model_scale",    scale)
            d.setArg("model_angle",    0f)
            d.setArg("color1",         color)
            d.setArg("count",          count)

            return d
        }
    }
}
