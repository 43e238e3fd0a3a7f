/*
 * Configures a shader-based filter that renders its source as a height map with shadows from a
 * placed light, and can take an optional second bitmap. When the GL program is built,
 * completeProgram adds uniforms for intensity and color scheme, a texture transform for source2, a
 * 4x4 model transform and its inverse, the shadow amount, and a light source transform. The create
 * factory returns an instance with these arguments preset, and copy returns a fresh instance after
 * copyChildren.
 */
package com.bravotec.paplib.filter.perspective

import android.renderscript.Matrix4f
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class HeightMapShadowedGL : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, getDefaultIntensity()))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_scheme", args, 0f))

        // Add the texture transform for the optional second source; without one an all-zero transform is supplied
        val bm = Filter.getBitmap("source2", args, null)
        // The bitmap's aspect w / h is fitted against the output aspect outWidth / outHeight and
        // bound as texture unit 1. For example, a 400x200 bitmap gives a = 2, set against the
        // output's ratio.
        if (bm != null) {
            val w = bm.width.toFloat()
            val h = bm.height.toFloat()
            val a = w / h
            program.addTexture(1, bm, ImageTransformGL.getFitTransform(a, outWidth / outHeight, 0f, 0f, 1f, 0f).array)
        } else
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f,
                    0f, 0f, 0f,
                    0f, 0f, 0f))

        val tx = Filter.getFloat("model_x", args, 0f)
        val ty = Filter.getFloat("model_y", args, 0f)
        val rx = Filter.getFloat("rotation_x", args, 0f)
        val ry = Filter.getFloat("rotation_y", args, 0f)
        val scale = Filter.getFloat("model_scale", args, 1f)
        Filter.getFloat("model_angle", args, 0f)

        // Matrix4f calls post-multiply, giving translation, then a turn about y from rotation_x,
        // then a negated turn about x from rotation_y. Each unit is 60 degrees, so ry = 1 gives
        // -60 degrees about x. The z offset is -model_scale.
        val trans = android.renderscript.Matrix4f()
        trans.translate(tx, ty, -scale)
        trans.rotate(rx * 60f, 0f, 1f, 0f)
        trans.rotate(-ry * 60f, 1f, 0f, 0f)

        // The inverse is taken on trans2, leaving trans as the forward matrix sent as
        // u_Model3DTransform.
        val trans2 = Matrix4f(trans.array)
        trans2.inverse()
        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, trans.array)
        if (supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, trans2.array)

        // shadows falls back to 0 when absent, while create presets 50.
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, Filter.getFloat("shadows", args, 0f))
        val lightDistance = Filter.getFloat("light_source_distance", args, 10f)
        program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, lightDistance)
        val lsx = Filter.getFloat("light_source_angle_x", args, 0f)
        val lsy = Filter.getFloat("light_source_angle_y", args, 0f)
        // The angles are radians converted to degrees for Matrix4f.rotate, so 0.4 gives about 22.9
        // degrees. The y turn comes first, then the x turn, then a push of lightDistance along z,
        // which places the light lightDistance from the origin.
        val lstrans = android.renderscript.Matrix4f()
        lstrans.rotate(lsy * 180f / Math.PI.toFloat(), 0f, 1f, 0f)
        lstrans.rotate(lsx * 180f / Math.PI.toFloat(), 1f, 0f, 0f)
        lstrans.translate(0f, 0f, lightDistance)
        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, lstrans.array)
    }

    override fun supplyInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable() = true

    override fun getProgramFileName() = "perspective_continuous_height_map_shadowed"

    /**
     * All instances share uid, whatever their args.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getName() = "planar_height_map_shadowed"

    override fun copy() : Filter {
        val c = HeightMapShadowedGL()
        copyChildren(c)
        return c
    }

    companion object {
        val TAG = HeightMapShadowedGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * The scale parameter becomes view_scale, while model_scale is pinned to 1. No source2 is
         * set, so unless one is added later, completeProgram takes the all-zero u_Tex1Transform
         * branch. Light angles start at 0.4 radians on both axes.
         */
        @JvmStatic fun create(source: Filter,
                              rx: Float,
                              ry: Float,
                              scale: Float,
                              intensity: Float): Filter {
            val s = HeightMapShadowedGL()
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
            s.setArg("color_scheme", Constant(0f))
            s.setArg("shadows", 50f)
            s.setArg("light_source_distance", 10f)
            s.setArg("light_source_angle_x", 0.4f)
            s.setArg("light_source_angle_y", 0.4f)
            return s
        }

    }
}
