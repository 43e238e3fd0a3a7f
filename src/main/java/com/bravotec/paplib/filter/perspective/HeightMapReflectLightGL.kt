/*
 * Configures a shader-based filter that renders its source as a height map under reflective
 * lighting. When the GL program is built, completeProgram reads named arguments, falling back to
 * defaults where they are missing, and adds them as shader uniforms. These uniforms cover
 * intensity and color scheme, a 4x4 model transform and its inverse, a light source transform,
 * ambient and source colors, and surface parameters. The create factory returns an instance with
 * these arguments preset, and copy returns a fresh instance after copyChildren.
 */
package com.bravotec.paplib.filter.perspective

import android.renderscript.Matrix4f
import com.bravotec.paplib.filter.Constant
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

class HeightMapReflectLightGL : ImageGeomTransformGL() {

    /**
     * Called after the program has been constructed. Here we add the transform for this filter
     */
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        // Each missing argument takes the third parameter of Filter.getFloat as its value, except
        // intensity, which takes getDefaultIntensity().
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, getDefaultIntensity()))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_scheme", args, 0f))

        val tx = Filter.getFloat("model_x", args, 0f)
        val ty = Filter.getFloat("model_y", args, 0f)
        val rx = Filter.getFloat("rotation_x", args, 0f)
        val ry = Filter.getFloat("rotation_y", args, 0f)
        val scale = Filter.getFloat("model_scale", args, 1f)
        Filter.getFloat("model_angle", args, 0f)

        // Matrix4f translate and rotate post-multiply the existing matrix, so the result is
        // translation, then a turn about y, then a turn about x. rotation_x drives the y-axis turn
        // and rotation_y drives the negated x-axis turn, at 60 degrees per unit, so rotation_x 0.5
        // gives 30 degrees. The z offset is -model_scale, so the default 1 puts the model at z =
        // -1.
        val trans = android.renderscript.Matrix4f()
        trans.translate(tx, ty, -scale)
        trans.rotate(rx * 60f, 0f, 1f, 0f)
        trans.rotate(-ry * 60f, 1f, 0f, 0f)

        // trans2 starts from trans's values and is inverted in place, so trans stays the forward
        // matrix uploaded as u_Model3DTransform.
        val trans2 = Matrix4f(trans.array)
        trans2.inverse()
        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, trans.array)
        // This class returns true here, so u_InverseModel3DTransform is added on every build.
        if (supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, trans2.array)

        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, Filter.getFloat("shadows", args, 0f))
        val lightDistance = Filter.getFloat("light_source_distance", args, 10f)
        program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, lightDistance)
        val lsx = Filter.getFloat("light_source_angle_x", args, 0f)
        val lsy = Filter.getFloat("light_source_angle_y", args, 0f)
        // The light angles are read as radians and converted to the degrees that Matrix4f.rotate
        // takes, so 0.4 becomes about 22.9 degrees. The y turn comes first, then the x turn, then
        // a push of lightDistance along z. This maps the origin to a point lightDistance away from
        // it in the rotated direction.
        val lstrans = android.renderscript.Matrix4f()
        lstrans.rotate(lsy * 180f / Math.PI.toFloat(), 0f, 1f, 0f)
        lstrans.rotate(lsx * 180f / Math.PI.toFloat(), 1f, 0f, 0f)
        lstrans.translate(0f, 0f, lightDistance)
        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, lstrans.array)

        // color1 and color2 are packed ints converted by colorToFloat4. Their fallbacks here
        // differ from the 0xff000000 that create sets.
        program.add("u_AmbientColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color1", args, 0xff888888.toInt())))
        program.add("u_SourceColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color2", args, 0xff888888.toInt())))
        program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, Filter.getFloat("gamma", args, 0f))
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, Filter.getFloat("specular", args, 0f))
        program.add("u_SurfaceSmoothness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("surface_smoothness", args, 100f))
        program.add("u_NormalSmoothing", GLFrameBufferWorker.FLOAT1, Filter.getFloat("normal_smoothing", args, 0f))
    }

    override fun supplyInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable() = true

    override fun getProgramFileName() = "perspective_continuous_height_map_reflective_light"

    /**
     * All instances share uid, whatever their args.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getName() = "planar_height_map_reflective_light"

    override fun copy() : Filter {
        val c = HeightMapReflectLightGL()
        copyChildren(c)
        return c
    }

    /**
     * Fixed at 256 regardless of arguments.
     */
    override val tileSize: Int get() {
        return 256
    }

    companion object {
        val TAG = HeightMapReflectLightGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * The scale parameter goes to view_scale, while model_scale is pinned to 1. rotation_z and
         * the view_* entries are set here but not read by completeProgram. normal_smoothing is
         * preset to 100, whereas completeProgram falls back to 0.
         */
        @JvmStatic fun create(source: Filter,
                              rx: Float,
                              ry: Float,
                              scale: Float,
                              intensity: Float): Filter {
            val s = HeightMapReflectLightGL()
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
            s.setArg("color1", 0xff000000.toInt())
            s.setArg("color2", 0xff000000.toInt())
            s.setArg("gamma", 0f)
            s.setArg("specular", 0f)
            s.setArg("surface_smoothness", 100f)
            s.setArg("normal_smoothing", 100f)
            s.setArg("shadows", 0f)
            s.setArg("light_source_distance", 10f)
            s.setArg("light_source_angle_x", 0.4f)
            s.setArg("light_source_angle_y", 0.4f)
            return s
        }

    }
}
