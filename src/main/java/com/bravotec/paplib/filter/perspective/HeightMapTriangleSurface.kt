/*
 * Sets up a GPU height-map surface effect: completeProgram reads the filter's named arguments,
 * falling back to defaults for any that are missing, and uploads them as shader uniforms on the
 * supplied program. The uploads include up to two extra textures fitted to the output, a model
 * transform with its inverse, a light-source transform, three colours and several shading factors.
 * The shader is found by the fixed name from getProgramFileName and identified by one uid that
 * every instance shares. The companion's create presets a full argument set, and copy yields a new
 * instance filled in by copyChildren.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.annotation.TargetApi
import android.graphics.Bitmap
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
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class HeightMapTriangleSurface : ImageGeomTransformGL() {

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override val tileSize: Int get() {
        return 256
    }

    /**
     * The companion uid is returned whatever the args hold, so every evaluation of this filter
     * reports the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return "perspective_height_map_triangle_surface"
    }

    override fun getProgramFileName(): String {
        return "perspective_height_map_triangle_surface"
    }

    @Throws(EvalException::class)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, getFloat("color_scheme", args, 0f))
        val src2 : Bitmap? = getBitmap("source2", args, null)
        // When source2 is given, it is bound to texture unit 1 with a transform fitting its aspect
        // ratio to the output's. For example, a 2000x1000 bitmap has ratio 2.0 and is fitted into
        // an 800x800 output of ratio 1.0. When it is absent, no texture is bound and
        // u_Tex1Transform is uploaded as an all-zero 3x3 matrix.
        if (src2 != null) {
            val ratio = src2.width.toFloat() / src2.height
            val TF = ImageTransformGL.getFitTransform(ratio, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, src2, TF.array)
        } else {
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }
        val src3 : Bitmap? = getBitmap("source3", args, null)
        // source3 follows the same rule on texture unit 2, with u_Tex2Transform zeroed when it is
        // missing.
        if (src3 != null) {
            val ratio3 = src3.width.toFloat() / src3.height
            val TF3 = ImageTransformGL.getFitTransform(ratio3, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(2, src3, TF3.array)
        } else {
            program.add("u_Tex2Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }

        val modelX = getFloat("model_x", args, 0f)
        val modelY = getFloat("model_y", args, 0f)
        val rotateX = getFloat("rotation_x", args, 0f)
        val rotateY = getFloat("rotation_y", args, 0f)
        val scale = getFloat("model_scale", args, 1f)
        val rotateZ = getFloat("model_angle", args, 0f)
        // Matrix4f.translate and rotate post-multiply, so a point is first turned about the X axis
        // by -rotation_y*60 degrees, then about the Y axis by rotation_x*60 degrees, and only then
        // moved by (model_x, model_y, -model_scale). For example, rotation_x = 0.5 gives a 30
        // degree turn about Y.
        val modelTransform = Matrix4f()
        modelTransform.translate(modelX, modelY, -scale)
        modelTransform.rotate(rotateX * 60f, 0f, 1f, 0f)
        modelTransform.rotate(-rotateY * 60f, 1f, 0f, 0f)
        val inverseModelTransform = Matrix4f(modelTransform.array)
        // inverse() replaces the matrix with its inverse in place, so u_InverseModel3DTransform
        // maps points back through the model transform.
        inverseModelTransform.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelTransform.array)
        // supplyInverseModelTransform returns true in this final class, so the inverse is always
        // uploaded.
        if (supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverseModelTransform.array)

        program.add("u_Count", GLFrameBufferWorker.FLOAT1, (getFloat("count", args, 10f)))

        val shadows = getFloat("shadows", args, 0f)
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, shadows)

        val lightSourceDistance = getFloat("light_source_distance", args, 10f)
        program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, lightSourceDistance)

        val lightSourceAngleX = getFloat("light_source_angle_x", args, 0f)
        val lightSourceAngleY = getFloat("light_source_angle_y", args, 0f)
        // angles are given in radians; Matrix4f.rotate expects degrees
        val LST = Matrix4f()
        // Because each call post-multiplies, a point is pushed out along +Z by
        // light_source_distance, then turned about X, then about Y. For example,
        // light_source_angle_y = π/2 becomes 90 degrees here.
        LST.rotate(lightSourceAngleY * 180f / Math.PI.toFloat(), 0f, 1f, 0f)
        LST.rotate(lightSourceAngleX * 180f / Math.PI.toFloat(), 1f, 0f, 0f)
        LST.translate(0f, 0f, lightSourceDistance)
        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, LST.array)

        // Each colour int passes through colorToFloat4; all three colours default to white when
        // unset.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.WHITE)))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color2", args, Color.WHITE)))
        program.add("u_Color3", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color3", args, Color.WHITE)))

        // glow is read as an Int, defaulting to 1, and goes into a FLOAT1 uniform.
        program.add("u_Blur", GLFrameBufferWorker.FLOAT1, (getInt("glow", args, 1)))

        program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, (getFloat("gamma", args, 0f)))

        val grain = getFloat("specular", args, 0f)
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, grain)

        // surface_smoothness defaults to 100, while specular, normal_smoothing and reflectivity
        // all default to 0.
        val surfSmoothness = getFloat("surface_smoothness", args, 100f)
        program.add("u_SurfaceSmoothness", GLFrameBufferWorker.FLOAT1, surfSmoothness)
        val normThresh = getFloat("normal_smoothing", args, 0f)
        program.add("u_NormalSmoothing", GLFrameBufferWorker.FLOAT1, normThresh)
        val reflectivity = getFloat("reflectivity", args, 0f)
        program.add("u_Reflectivity", GLFrameBufferWorker.FLOAT1, reflectivity)

    }

    /**
     * The class has no fields of its own, so a new instance plus copyChildren makes up the whole
     * copy.
     */
    override fun copy(): Filter {
        val filter: Filter = HeightMapTriangleSurface()
        copyChildren(filter)
        return filter
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = HeightMapTriangleSurface::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float, count: Float): Filter {
            val filter = HeightMapTriangleSurface()
            filter.setArg("source", source)
            filter.setArg("model_scale", Constant(1.0f))
            filter.setArg("rotation_x", Constant(rx))
            filter.setArg("rotation_y", Constant(ry))
            filter.setArg("rotation_z", Constant(0f))
            filter.setArg("model_x", Constant(0f))
            filter.setArg("model_y", Constant(0f))
            filter.setArg("view_scale", Constant(scale))
            filter.setArg("view_x", Constant(0f))
            filter.setArg("view_y", Constant(0f))
            filter.setArg("view_angle", Constant(0f))
            filter.setArg("count", count)
            filter.setArg("intensity", Constant(intensity))
            filter.setArg("color_scheme", Constant(0f))

            // These presets differ from completeProgram's defaults: color2 is black and color3 is
            // gray instead of white, and glow is 0 instead of 1. color1 keeps its white default.
            filter.setArg("specular", 0f)
            filter.setArg("color2", Color.BLACK)
            filter.setArg("color3", Color.GRAY)
            filter.setArg("gamma", 0f)
            filter.setArg("glow", 0f)
            return filter
        }
    }
}
