/*
 * Configures a shader-based filter that renders its source as a transparent height map. When the
 * GL program is built, completeProgram adds only intensity, dampening, and a 4x4 model transform
 * with its inverse as uniforms, with no lighting or color parameters. The create factory returns
 * an instance with the view, rotation and dampening arguments preset, and copy returns a fresh
 * instance after copyChildren.
 */
package com.bravotec.paplib.filter.perspective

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
import kotlin.jvm.JvmStatic

class HeightMapTransparentGL : ImageGeomTransformGL() {

    /**
     * Called after the program has been constructed. Here we add the transform for this filter
     */
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, getDefaultIntensity()))
        // dampening falls back to 0 when absent, and intensity falls back to
        // getDefaultIntensity().
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, Filter.getFloat("dampening", args, 0f))

        val tx = Filter.getFloat("model_x", args, 0f)
        val ty = Filter.getFloat("model_y", args, 0f)
        val rx = Filter.getFloat("rotation_x", args, 0f)
        val ry = Filter.getFloat("rotation_y", args, 0f)
        val scale = Filter.getFloat("model_scale", args, 1f)
        Filter.getFloat("model_angle", args, 0f)

        // Matrix4f calls post-multiply, giving translation by (model_x, model_y, -model_scale),
        // then a y-axis turn of rotation_x × 60 degrees, then an x-axis turn of -rotation_y × 60
        // degrees. For example, rotation_x 0.25 gives 15 degrees.
        val trans = android.renderscript.Matrix4f()
        trans.translate(tx, ty, -scale)
        trans.rotate(rx * 60f, 0f, 1f, 0f)
        trans.rotate(-ry * 60f, 1f, 0f, 0f)

        // The inverse is computed on trans2 so that trans remains the forward matrix.
        val trans2 = Matrix4f(trans.array)
        trans2.inverse()
        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, trans.array)
        // This class returns true here, so the inverse is added on every build.
        if (supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, trans2.array)
    }

    override fun supplyInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable() = true

    override fun getProgramFileName() = "perspective_continuous_height_map_transparent"

    /**
     * All instances share uid, whatever their args.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getName() = "planar_height_map"

    override fun copy() : Filter {
        val c = HeightMapTransparentGL()
        copyChildren(c)
        return c
    }

    companion object {
        val TAG = HeightMapTransparentGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * The scale parameter becomes view_scale, while model_scale is pinned to 1. dampening is
         * stored as given, and rotation_z and the view_* entries are not read by completeProgram.
         */
        @JvmStatic fun create(source: Filter,
                              rx: Float,
                              ry: Float,
                              scale: Float,
                              intensity: Float,
                              dampening: Float): Filter {
            val s = HeightMapTransparentGL()
            s.setArg("source", source)
            s.setArg("model_scale", Constant(1f))
            s.setArg("rotation_x", Constant(rx))
            s.setArg("rotation_y", Constant(ry))
            s.setArg("rotation_z", Constant(0f))
            s.setArg("model_x", Constant(0f))
            s.setArg("model_y", Constant(0f))
            s.setArg("view_scale", Constant(scale))
            s.setArg("view_x", Constant(0f))
            s.setArg("view_y", Constant(0f))
            s.setArg("view_angle", Constant(0f))
            s.setArg("intensity", Constant(intensity))
            s.setArg("dampening", dampening)
            return s
        }

    }
}
