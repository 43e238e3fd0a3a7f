/*
 * Builds a mirror filter on ImageGeomTransformGL that renders with the mirror_axial_sym program.
 * create puts the caller's axisAngle into the model angle and viewAngle into the view angle. Every
 * other transform argument gets its identity value. completeProgram adds three uniforms: a
 * perspective factor, a line thickness and a color.
 */
package com.bravotec.paplib.filter.mirror

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import kotlin.math.PI

class AxialSymmetryGL: ImageGeomTransformGL() {

    companion object {
        val TAG = AxialSymmetryGL::class.java.toString()

        /**
         * Shared by all instances, since getProgramUid returns it whatever the args.
         */
        internal var uid = GLUtilities.generateUid()

        fun create(
            source: Filter,
            axisAngle: Float,
            viewAngle: Float
        ): Filter {
            return AxialSymmetryGL().apply {
                setArg("source", source)
                setArg("perspective", 0.0f)
                setArg("view_x", 0.0f)
                setArg("view_y", 0.0f)
                setArg("view_angle", viewAngle)
                setArg("view_scale", 1.0f)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_angle", axisAngle)
                setArg("model_scale", 1.0f)
                setArg("tex_x", 0.0f)
                setArg("tex_y", 0.0f)
                setArg("tex_angle", 0.0f)
                setArg("tex_scale", 1.0f)
                setArg("aspect_ratio", 1.0f)
                setArg("thickness", 0.0f)
                setArg("color1", 0xFF000000.toInt())
            }
        }
    }

    override fun getProgramFileName()="mirror_axial_sym"

    override fun copy(): Filter {
        with(AxialSymmetryGL()) {
            this@AxialSymmetryGL.copyChildren(this)
            return this
        }
    }

    override fun getName()="axial_sym_gl"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {

        // Computes tan(PI/2 - p), the cotangent of the perspective argument, so p = PI/4 gives 1.
        // With the default p = 0, the tangent of the double nearest PI/2 is a very large finite
        // number, about 1.6e16, not infinity, so the uniform stays finite.
        val perspective = Math.tan(0.5*PI - Filter.getFloat("perspective", args, 0.0f)).toFloat()
        val thickness = Filter.getFloat("thickness", args, 0.0f)
        // The fallback 0xFF000000 matches the color1 that create sets, so an absent key and a
        // freshly created filter send the same color.
        val color1 = Filter.getInt("color1", args, 0xFF000000.toInt())

        program
            .add("u_Perspective", GLFrameBufferWorker.FLOAT1, perspective)
            .add("u_Thickness", GLFrameBufferWorker.FLOAT1, thickness)
            .add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
    }
}
