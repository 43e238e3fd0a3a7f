/*
 * Configures the GPU shader program for a height-map pixel effect. completeProgram reads the
 * filter's arguments and turns them into shader uniforms, optional textures on units 1 and 2, a 3D
 * model transform with its inverse, and a light-source transform, all added to the DefaultProgram.
 * The shader source is fixed, so every instance reports the companion's single uid as its program
 * id. create builds an instance with its arguments preset.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.annotation.TargetApi
import android.graphics.Color
import android.os.Build
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLFrameBufferWorker.DefaultProgram
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class HeightMapPixels : ImageGeomTransformGL() {


    override fun getName(): String
        = "perspective_height_map_pixels"

    override fun getProgramFileName(): String
        = "perspective_height_map_pixels"

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Throws(EvalException::class)
    override fun completeProgram(program: DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, defaultIntensity))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_scheme", args, 0f))

        // When source2 is absent, an all-zero 3x3 matrix is uploaded as u_Tex1Transform so that
        // the uniform is still set; source3 is handled the same way on texture unit 2.
        var source2 = Filter.getBitmap("source2", args, null)
        if (source2 != null) {
            // The bitmap's aspect ratio is fitted to the output's aspect ratio, for example a
            // 200x100 bitmap (aspect 2) drawn into a 100x100 output (aspect 1).
            val aspect = source2.width.toFloat() / source2.height.toFloat()
            val t = ImageTransformGL.getFitTransform(aspect, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, source2, t.array)
        } else {
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }

        var source3 = Filter.getBitmap("source3", args, null)
        if (source3 != null) {
            val aspect = source3.width.toFloat() / source3.height.toFloat()
            val t = ImageTransformGL.getFitTransform(aspect, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(2, source3, t.array)
        } else {
            program.add("u_Tex2Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }

        val model_x = Filter.getFloat("model_x", args, 0f)
        val model_y = Filter.getFloat("model_y", args, 0f)
        val model_rotation_x = Filter.getFloat("rotation_x", args, 0f)
        val model_rotation_y = Filter.getFloat("rotation_y", args, 0f)
        // Despite its name, this variable holds the "model_scale" argument (default 1), and it is
        // used only as a negative z translation, so the default places the model at z = -1.
        val model_rotation_z = Filter.getFloat("model_scale", args, 1f)
        val angle = Filter.getFloat("model_angle", args, 0f)
        val m = Matrix4f()
        m.translate(model_x, model_y, -model_rotation_z)
        // Matrix4f.rotate takes degrees, so each rotation argument is scaled by 60: rotation_x =
        // 0.5 gives 30 degrees about the y axis, and rotation_y is negated and applied about the x
        // axis.
        m.rotate(model_rotation_x * 60f, 0f, 1f, 0f)
        m.rotate(-model_rotation_y * 60f, 1f, 0f, 0f)
        // The inverse is built on a copy made from m's array, because Matrix4f.inverse changes the
        // matrix it is called on; m itself must stay unchanged for u_Model3DTransform.
        val mInverse = Matrix4f(m.array)
        mInverse.inverse()
        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, m.array)
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, mInverse.array)
        }

        program.add("u_Count", GLFrameBufferWorker.FLOAT1, Filter.getFloat("count", args, 10f))
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("thickness", args, 10f))

        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, Filter.getFloat("shadows", args, 0f))
        val d = Filter.getFloat("light_source_distance", args, 10f)
        program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, d)
        val angleX = Filter.getFloat("light_source_angle_x", args, 0f)
        val angleY = Filter.getFloat("light_source_angle_y", args, 0f)
        val mLS = Matrix4f()
        // The light angles are read in radians and converted to the degrees that rotate expects,
        // so angleY = π/2 gives 90 degrees. The light is rotated about y, then about x, and then
        // moved d units along the rotated z axis (10 by default).
        mLS.rotate(angleY * 180f / Math.PI.toFloat(), 0f, 1f, 0f)
        mLS.rotate(angleX * 180f / Math.PI.toFloat(), 1f, 0f, 0f)
        mLS.translate(0f, 0f, d)
        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, mLS.array)

        // Colour arguments are packed ARGB ints converted by colorToFloat4, and each one defaults
        // to opaque white.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color1", args, Color.WHITE)))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color2", args, Color.WHITE)))
        program.add("u_Color3", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color3", args, Color.WHITE)))
        program.add("u_Blur", GLFrameBufferWorker.FLOAT1, Filter.getInt("glow", args, 1))
        program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, Filter.getFloat("gamma", args, 0f))
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, Filter.getFloat("specular", args, 0f))
        program.add("u_SurfaceSmoothness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("surface_smoothness", args, 100f))
        program.add("u_NormalSmoothing", GLFrameBufferWorker.FLOAT1, Filter.getFloat("normal_smoothing", args, 0f))
        
    }

    override fun copy(): Filter {
        val copy = HeightMapPixels()
        copyChildren(copy)
        return copy
    }

    /**
     * The uid is the same whatever the arguments are, so all instances share one compiled program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // we have a constant fragment shader
        return uid
    }

    override val tileSize: Int get() {
        return 256
    }

    override fun isIntensityBlendable(): Boolean {
       return true
    }

    /**
     * Returning true makes completeProgram also upload u_InverseModel3DTransform.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        val TAG = HeightMapPixels::class.java.toString()
        /**
         * The uid is generated once, when the companion is initialised, and is then shared by
         * every instance.
         */
        internal var uid = GLUtilities.generateUid()


        /**
         * s becomes view_scale, and count is passed without being wrapped in a Constant. Thickness
         * is preset to 0 here, while completeProgram defaults it to 10 when the argument is
         * absent. color2 is preset to opaque black and color3 to 0xFF888888.
         */
        @JvmStatic fun create(source : Filter?, rx : Float, ry: Float, s: Float, intensity: Float, count: Float): Filter = HeightMapPixels().apply {
            setArg("source", source)
            setArg("model_scale", Constant(1f))
            setArg("rotation_x", Constant(rx))
            setArg("rotation_y", Constant(ry))
            setArg("rotation_z", Constant(0f))
            setArg("model_x", Constant(0f))
            setArg("model_y", Constant(0f))

            setArg("view_scale", Constant(s))
            setArg("view_x", Constant(0f))
            setArg("view_y", Constant(0f))
            setArg("view_angle", Constant(0f))
            setArg("count", count)

            setArg("intensity", Constant(intensity))
            setArg("color_scheme", Constant(0f))
            setArg("thickness", Constant(0f))
            setArg("specular", 0f)
            setArg("color2", 0xFF000000.toInt())
            setArg("color3", 0xFF888888.toInt())
            setArg("gamma", 0f)
            setArg("glow", 0f)

        }
    }
}
