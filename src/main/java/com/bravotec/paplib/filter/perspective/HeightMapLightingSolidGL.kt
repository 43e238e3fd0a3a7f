/*
 * Binds the uniforms and textures for a GL lighting program, named by getProgramFileName, that
 * shades the source image as a 3D surface using a height map from source2, with an optional third
 * texture from source3. completeProgram reads each setting from the args map, with a fixed
 * fallback per key, and pushes it onto the program as a scalar, colour, texture transform or
 * matrix uniform. From position and rotation args it builds a model matrix and its inverse, and
 * from two angles and a distance it builds a light-source matrix. The companion create presets a
 * full argument set, and every instance reports one shared program uid.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.annotation.TargetApi
import android.graphics.Color
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.math.PI

/**
 * A 3D lighting effect applied to the source image, with source2 supplying the height map.
 */
class HeightMapLightingSolidGL : ImageGeomTransformGL() {

    override fun getName(): String
        = "solid_planar_height_map_lighting"

    override fun getProgramFileName(): String
        = "perspective_continuous_solid_height_map_lighting"

    override fun copy(): Filter {
        val copy = HeightMapLightingSolidGL()
        copyChildren(copy)
        return copy
    }

    /**
     * Ignores args and returns the companion uid, so every instance and every argument set reports
     * the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override val tileSize: Int
        get() = 256

    @TargetApi(11)
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // The third argument of each getFloat is the fallback for its key; intensity falls back to
        // the base class default.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, getDefaultIntensity()))

        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_scheme", args, 0f))

        // source2 goes to texture unit 1 with a transform that fits its aspect to the output's;
        // for example, a 1000 by 500 bitmap has aspect 2, against aspect 1 for an 800 by 800
        // output.
        val source2 = Filter.getBitmap("source2", args, null)
        if (source2 != null) {
            val aspect = source2.width.toFloat() / source2.height
            val tex = ImageTransformGL.getFitTransform(aspect, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, source2, tex.array)
        } else {
            // Without source2, u_Tex1Transform is still set, to an all-zero 3x3 matrix.
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, FloatArray(9) { 0f })
        }

        // Same as source2, but bound to texture unit 2, and without it u_Tex2Transform is zeroed.
        val source3 = Filter.getBitmap("source3", args, null)
        if (source3 != null) {
            val aspect = source3.width.toFloat() / source3.height
            val tex = ImageTransformGL.getFitTransform(aspect, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(2, source3, tex.array)
        } else {
            program.add("u_Tex2Transform", GLFrameBufferWorker.MATRIX3, FloatArray(9) { 0f })
        }

        val mx = Filter.getFloat("model_x", args, 0f)
        val my = Filter.getFloat("model_y", args, 0f)
        val rx = Filter.getFloat("rotation_x", args, 0f)
        val ry = Filter.getFloat("rotation_y", args, 0f)
        val scale = Filter.getFloat("model_scale", args, 1f)
        val mangle = Filter.getFloat("model_angle", args, 0f)

        // create the model transform
        val modelMatrix = Matrix4f()
        // Each Matrix4f call post-multiplies, so a point is rotated about x, then about y, then
        // moved by (mx, my, -scale); rotate takes degrees, so rotation_x of 0.5 turns 30 degrees.
        modelMatrix.translate(mx, my, -scale)
        modelMatrix.rotate(rx * 60f, 0f, 1f, 0f)
        // rotation_y is negated and turns about the x axis, while rotation_x above turns about the
        // y axis.
        modelMatrix.rotate(-ry * 60f, 1f, 0f, 0f)

        // inverse() works in place, so it runs on a copy to leave modelMatrix intact for
        // u_Model3DTransform.
        val invModelMatrix = Matrix4f(modelMatrix.array)
        invModelMatrix.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelMatrix.array)
        // supplyInverseModelTransform returns true in this class, so the inverse is always sent.
        if (supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, invModelMatrix.array)

        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, Filter.getFloat("shadows", args, 0f))

        val lsdistance = Filter.getFloat("light_source_distance", args, 10f)
        program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, lsdistance)

        // rotate the light source about the y axis by the y angle and about the x axis by the x angle,
        // then position it on its z axis
        val lx = Filter.getFloat("light_source_angle_x", args, 0f)
        val ly = Filter.getFloat("light_source_angle_y", args, 0f)
        val lsMatrix = Matrix4f()
        // The light angles are radians converted to the degrees rotate expects: the create default
        // of 0.4 gives about 22.9 degrees.
        lsMatrix.rotate(ly * 180f / PI.toFloat(), 0f, 1f, 0f)
        lsMatrix.rotate(lx * 180f / PI.toFloat(), 1f, 0f, 0f)
        // Because the translation is applied to points before the rotations, the origin maps to a
        // light position lsdistance units from the origin along the rotated z axis.
        lsMatrix.translate(0f, 0f, lsdistance)

        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, lsMatrix.array)

        // color1 feeds the ambient colour and color2 the source colour, each converted from a
        // packed colour int to four floats and falling back to gray.
        program.add("u_AmbientColor", GLFrameBufferWorker.FLOAT4, Filter.getInt("color1", args, Color.GRAY).colorToFloat4())
        program.add("u_SourceColor", GLFrameBufferWorker.FLOAT4, Filter.getInt("color2", args, Color.GRAY).colorToFloat4())
        program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, Filter.getFloat("gamma", args, 0f))
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, Filter.getFloat("specular", args, 0f))
        program.add("u_SurfaceSmoothness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("surface_smoothness", args, 100f))
        program.add("u_NormalSmoothing", GLFrameBufferWorker.FLOAT1, Filter.getFloat("normal_smoothing", args, 0f))
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {

        internal var uid = GLUtilities.generateUid()

        val TAG = HeightMapLightingSolidGL::class.java.toString()

        /**
         * Always returns a new instance with every argument preset: scale goes to view_scale while
         * model_scale stays 1, rx and ry set the rotation, and the light sits 10 units away at 0.4
         * radians on both axes with shadows 90; color2 is black here, not the gray fallback.
         */
        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float): Filter? {
            val result = HeightMapLightingSolidGL()
            result.setArg("source", source)
            result.setArg("model_scale", Constant(1f))
            result.setArg("rotation_x", Constant(rx))
            result.setArg("rotation_y", Constant(ry))
            result.setArg("rotation_z", Constant(0f))
            result.setArg("model_x", Constant(0f))
            result.setArg("model_y", Constant(0f))
            result.setArg("view_scale", Constant(scale))
            result.setArg("view_x", Constant(0f))
            result.setArg("view_y", Constant(0f))
            result.setArg("view_angle", Constant(0f))
            result.setArg("intensity", Constant(intensity))
            result.setArg("color_scheme", Constant(0f))
            result.setArg("color1", Color.GRAY)
            result.setArg("color2", Color.BLACK)
            result.setArg("gamma", 0f)
            result.setArg("specular", 0f)
            result.setArg("surface_smoothness", 100f)
            result.setArg("normal_smoothing", 0f)
            result.setArg("shadows", 90f)
            result.setArg("light_source_distance", 10f)
            result.setArg("light_source_angle_x", 0.4f)
            result.setArg("light_source_angle_y", 0.4f)
            return result
        }
    }
}
