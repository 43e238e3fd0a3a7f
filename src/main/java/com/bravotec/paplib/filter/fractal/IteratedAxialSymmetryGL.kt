/*
 * Draws a source filter through the "fractal_axial_sym" GL program, adding its own uniforms to the
 * base class's view, model and texture arguments. completeProgram reads perspective, thickness,
 * color1 and count from the argument map, with a fallback default for each. It hands them to the
 * program as uniforms. The companion's create fills in every argument for a fresh instance: the
 * caller's two angles plus identity values for everything else.
 */
package com.bravotec.paplib.filter.fractal

import android.graphics.Color
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class IteratedAxialSymmetryGL : ImageGeomTransformGL() {
    override fun getProgramFileName() = "fractal_axial_sym"

    override fun getName() = "fractal_axial_sym"

    /**
     * Returns the companion's uid for any args, so every instance and every argument map share one
     * program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long { return uid }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // Sends tan(π/2 − p), the cotangent of the perspective angle p. For p = π/4 the uniform is
        // 1; for the default p = 0 it is tan of the double nearest π/2, a very large finite value.
        val perspective = Math.tan(Math.PI / 2.0 - getFloat("perspective", args, 0f)).toFloat()
        val thickness = getFloat("thickness", args, 0f)
        val color1 = getInt("color1", args, Color.BLACK)

        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, perspective)
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, thickness)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, com.bravotec.paplib.filter.colorToFloat4(color1))
        // count reaches the shader unclamped as an integer, defaulting to 1.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
    }

    /**
     * The class has no instance fields of its own, so copying means building a fresh instance and
     * passing it to copyChildren.
     */
    override fun copy(): Filter {
        val ret = IteratedAxialSymmetryGL()
        copyChildren(ret)
        return ret
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = IteratedAxialSymmetryGL::class.java.toString()
        /**
         * axisAngle becomes model_angle and viewAngle becomes view_angle. All other arguments
         * start at identity values: zero positions and angles, unit scales and aspect ratio, zero
         * thickness and black.
         */
        fun create(source: Filter, axisAngle: Float, viewAngle: Float): Filter {
            val ret = IteratedAxialSymmetryGL()
            ret.setArg("source", source)
            ret.setArg("perspective", 0f)
            ret.setArg("count", 1)
            ret.setArg("view_x", 0f)
            ret.setArg("view_y", 0f)
            ret.setArg("view_angle", viewAngle)
            ret.setArg("view_scale", 1f)
            ret.setArg("model_x", 0f)
            ret.setArg("model_y", 0f)
            ret.setArg("model_angle", axisAngle)
            ret.setArg("model_scale", 1f)
            ret.setArg("tex_x", 0f)
            ret.setArg("tex_y", 0f)
            ret.setArg("tex_angle", 0f)
            ret.setArg("tex_scale", 1f)
            ret.setArg("aspect_ratio", 1f)
            ret.setArg("thickness", 0f)
            ret.setArg("color1", Color.BLACK)
            return ret
        }
    }
}
