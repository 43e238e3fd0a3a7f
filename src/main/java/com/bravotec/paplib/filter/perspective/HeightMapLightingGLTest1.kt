/*
 * Configures a GL height-map lighting pass as a filter node. completeProgram reads the filter's
 * arguments, falling back to defaults when one is absent. It hands them to the shader program as
 * scalar and color uniforms, two model matrices, a light matrix and an optional extra texture. The
 * inverse model matrix is always sent, because supplyInverseModelTransform returns true. create
 * returns an instance with a full argument set. Every instance reports the same program uid, which
 * the companion object keeps.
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
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

/**
 * Lighting / HeightMap filter rendered with the perspective continuous height map lighting program.
 */
class HeightMapLightingGLTest1 : ImageGeomTransformGL() {


    /**
     * The returned name matches the one in HeightMapLightingGLTest2; the two classes differ in the
     * program file and in the extra texture.
     */
    override fun getName(): String
        = "planar_height_map_lighting"

    override fun getProgramFileName(): String
        ="perspective_continuous_height_map_lighting_test1"

    override val tileSize: Int
        get() = 256

    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform() = true


    /**
     * Uniform names must match the shader's declarations. Any argument missing from args takes the
     * fallback passed to getFloat or getInt, for example defaultIntensity for intensity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        //add uniforms & textures
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, getFloat("color_scheme", args, 0f))

        val lightTextureWidth = outWidth
        val lightTextureHeight = outHeight
        // The texture is added only when a "source3" bitmap exists; when it is null, nothing is
        // bound to slot 2.
        val sourceBmp1 = getBitmap("source3", args, null)
        if (sourceBmp1 != null) {
            // Aspect example: an 800x600 bitmap gives 1.333 and a 512x512 output gives 1, so
            // getFitTransform maps between those ratios and its array is passed with the texture.
            val inputBitmapAspect = sourceBmp1.width.toFloat() / sourceBmp1.height
            val mat4 = ImageTransformGL.getFitTransform(inputBitmapAspect, lightTextureWidth / lightTextureHeight, 0f, 0f, 1f, 0f)
            program.addTexture(2, sourceBmp1, mat4.getArray())
        }
        val model_x = getFloat("model_x", args, 0f)
        val model_y = getFloat("model_y", args, 0f)
        val rot_x = getFloat("rotation_x", args, 0f)
        val rot_y = getFloat("rotation_y", args, 0f)
        val model_scale = getFloat("model_scale", args, 1f)
        getFloat("model_angle", args, 0f)

        // Rotations are multiplied by 60 and applied as degrees: rotation_x of 1 turns 60 degrees
        // about the y axis, and rotation_y is negated and turns about x. The translation moves the
        // model back by model_scale along z.
        val anim = Matrix4f()
        anim.translate(model_x, model_y, -model_scale)
        anim.rotate(rot_x * 60f, 0f, 1f, 0f)
        anim.rotate(-rot_y * 60f, 1f, 0f, 0f)
        // The inverse is computed on a copy, so anim's array stays the forward transform that is
        // sent first.
        val invAnim = Matrix4f(anim.array)
        invAnim.inverse()
        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, anim.array)
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, invAnim.array)
        }

        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, getFloat("shadows", args, 0f))
        val lightSourceDistance = getFloat("light_source_distance", args, 10f)
        program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, lightSourceDistance)
        val lightSourceAngleX = getFloat("light_source_angle_x", args, 0f)
        val lightSourceAngleY = getFloat("light_source_angle_y", args, 0f)

        val lightSource = Matrix4f()
        val pi = Math.PI.toFloat()
        // Light angles are taken as radians and converted to degrees, so create's 0.4 becomes
        // about 22.9 degrees. The translation is applied last and sets the light's distance along
        // the rotated z axis.
        lightSource.rotate(180f * lightSourceAngleY / pi, 0f, 1f, 0f)
        lightSource.rotate(180f * lightSourceAngleX / pi, 1f, 0f, 0f)
        lightSource.translate(0f, 0f, lightSourceDistance)
        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, lightSource.array)

        // Both colors are packed ints converted to four floats, and both fall back to gray.
        program.add("u_AmbientColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.GRAY)))
        program.add("u_SourceColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color2", args, Color.GRAY)))
        program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, getFloat("gamma", args, 0f))
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, getFloat("specular", args, 0f))
        program.add("u_SurfaceSmoothness", GLFrameBufferWorker.FLOAT1, getFloat("surface_smoothness", args, 100f))
        program.add("u_NormalSmoothing", GLFrameBufferWorker.FLOAT1, getFloat("normal_smoothing", args, 0f))
    }

    /**
     * The uid is the same for every instance and every args map; it is generated once per class
     * load.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    public override fun copy(): Filter {
        val svp = HeightMapLightingGLTest1()
        copyChildren(svp)
        return svp
    }

    companion object {
        val TAG = HeightMapLightingGLTest1::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float): Filter? {
            val phml = HeightMapLightingGLTest1()

            phml.setArg("source", source)
            phml.setArg("model_scale", Constant(1f))
            phml.setArg("rotation_x", Constant(rx))
            phml.setArg("rotation_y", Constant(ry))
            phml.setArg("rotation_z", Constant(0f))
            phml.setArg("model_x", Constant(0f))
            phml.setArg("model_y", Constant(0f))
            phml.setArg("view_scale", Constant(scale))
            phml.setArg("view_x", Constant(0f))
            phml.setArg("view_y", Constant(0f))
            phml.setArg("view_angle", Constant(0f))
            phml.setArg("intensity", Constant(intensity))
            phml.setArg("color_scheme", Constant(0f))
            phml.setArg("color1", Color.GRAY)
            phml.setArg("color2", Color.BLACK)
            phml.setArg("gamma", 0f)
            phml.setArg("specular", 0f)
            phml.setArg("surface_smoothness", 100f)
            phml.setArg("normal_smoothing", 0f)
            phml.setArg("shadows", 0f)
            phml.setArg("light_source_distance", 10f)
            phml.setArg("light_source_angle_x", 0.4f)
            phml.setArg("light_source_angle_y", 0.4f)
            return phml
        }
    }
}
