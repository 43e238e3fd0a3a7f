/*
 * Sets up a GL filter that draws with the distort_sphere_map shader program, driven by a 4x4 model
 * matrix instead of a 2D fit transform. completeProgram builds the matrix from a position, a depth
 * taken from model_scale and two rotation arguments. It uploads the matrix, its inverse when
 * supplyInverseModelTransform allows it (always here) and a float count. create sets up a filter
 * at depth 1 with the caller's rotations and view scale. All instances share the companion uid.
 */
package com.bravotec.paplib.filter.polar

import android.renderscript.Matrix4f
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class SphereMapGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float,
            outHeight: Float,
            evalContext: EvalContext
    ) {

        val x = Filter.getFloat("model_x", args, 0.0f)
        val y = Filter.getFloat("model_y", args, 0.0f)
        val rotation_x = Filter.getFloat("rotation_x", args, 0.0f)
        val rotation_y = Filter.getFloat("rotation_y", args, 0.0f)
        val model_scale = Filter.getFloat("model_scale", args, 1f)
        val tex_angle = Filter.getFloat("model_angle", args, 0f)


        // model scale is applied as distance along the z axis
        var modelMat4f = Matrix4f()
        // Each call post-multiplies, so points are rotated about x first, then about y, then
        // translated. The z offset is minus model_scale, which is -1 with create's defaults.
        modelMat4f.translate(x, y, -model_scale)
        // Rotations are in degrees and scaled by 60. For example, rotation_x 0.5 turns 30 degrees
        // about the y axis, and rotation_y 0.5 turns -30 degrees about the x axis.
        modelMat4f.rotate(60f*rotation_x, 0f, 1f, 0f)
        modelMat4f.rotate(-60f*rotation_y, 1f, 0f, 0f)

        // The matrix is copied through its array first because inverse() works in place and would
        // otherwise change the matrix uploaded as u_Model3DTransform.
        var modelInverseMat4f = Matrix4f(modelMat4f.array)
        modelInverseMat4f.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelMat4f.array)
        if(supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, modelInverseMat4f.array)



        // Count defaults to 0.0 when absent. create sets it to 1.
        val count = Filter.getFloat("count", args, 0.0f)

        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)

    }

    override fun getProgramFileName(): String {
        return "distort_sphere_map"
    }

    override fun copy(): Filter {
        val copy = SphereMapGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "distort_sphere_map_gl"
    }

    /**
     * The uid does not depend on args.
     */
    override fun getProgramUid(args: java.util.HashMap<String, Value>): Long {
        return uid;
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }


    companion object {
        val TAG: String = SphereMapGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * The scale parameter goes to view_scale and not to model_scale. model_scale stays at 1,
         * so the model sits one unit down the negative z axis. The view and model offsets and view
         * angle all start at 0.
         */
        @JvmStatic
        fun create(source: Filter,
                   rx: Float,
                   ry: Float,
                   scale: Float): Filter {
            val f = SphereMapGL()
            f.setArg("source", source)
            f.setArg("model_scale", Constant(1f))
            f.setArg("rotation_x", Constant(rx))
            f.setArg("rotation_y", Constant(ry))
            f.setArg("rotation_z", Constant(0f))

            f.setArg("model_x", Constant(0f))
            f.setArg("model_y", Constant(0f))
            f.setArg("view_scale", Constant(scale))
            f.setArg("view_x", Constant(0f))
            f.setArg("view_y", Constant(0f))
            f.setArg("view_angle", Constant(0f))
            f.setArg("count", 1)

            return f
        }
    }
}
