/*
 * Binds the uniforms for a simpler GL height-map lighting program, named by getProgramFileName,
 * that takes no source2 or source3 textures. completeProgram reads each setting from the args map,
 * with a fixed fallback per key, and sends it as a scalar, colour or matrix uniform. It builds a
 * model matrix and its inverse from position and rotation args, and a light-source matrix from two
 * angles and a distance. The companion create presets the arguments with shadows off, and every
 * instance shares one program uid.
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
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.math.PI

/**
 * A simplified 3D height map lighting effect applied to the source image.
 */
class HeightMapLightingSolidSimplifiedGL : ImageGeomTransformGL() {

    override fun getName(): String
        = "planar_height_map_lighting"

    override fun getProgramFileName(): String
        = "perspective_continuous_solid_height_map_lighting_simplified"

    override fun copy(): Filter {
        val copy = HeightMapLightingSolidSimplifiedGL()
        copyChildren(copy)
        return copy
    }

    /**
     * Returns the companion uid whatever the args hold, so all instances report one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override val tileSize: Int
        get() = 256

    @TargetApi(11)
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // Each getFloat takes its third argument as the fallback for the key; intensity falls back
        // to the base class default.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, getDefaultIntensity()))

        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_scheme", args, 0f))

        val mx = Filter.getFloat("model_x", args, 0f)
        val my = Filter.getFloat("model_y", args, 0f)
        val rx = Filter.getFloat("rotation_x", args, 0f)
        val ry = Filter.getFloat("rotation_y", args, 0f)
        val scale = Filter.getFloat("model_scale", args, 1f)
        val mangle = Filter.getFloat("model_angle", args, 0f)

        // create the model transform
        val modelMatrix = Matrix4f()
        // Calls post-multiply, so a point is rotated about x, then y, then moved by (mx, my,
        // -scale); rotate works in degrees, so rotation_x of 1 turns 60 degrees about y.
        modelMatrix.translate(mx, my, -scale)
        modelMatrix.rotate(rx * 60f, 0f, 1f, 0f)
        // rotation_y is negated and applied about the x axis.
        modelMatrix.rotate(-ry * 60f, 1f, 0f, 0f)

        // The matrix is copied before the in-place inverse() so u_Model3DTransform still gets the
        // forward matrix.
        val invModelMatrix = Matrix4f(modelMatrix.array)
        invModelMatrix.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelMatrix.array)
        // Always true in this class, so u_InverseModel3DTransform is always set.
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
        // Light angles are radians turned into degrees; 0.4 becomes about 22.9 degrees.
        lsMatrix.rotate(ly * 180f / PI.toFloat(), 0f, 1f, 0f)
        lsMatrix.rotate(lx * 180f / PI.toFloat(), 1f, 0f, 0f)
        // Translating after the rotations in the chain places the light lsdistance units from the
        // origin along the rotated z axis.
        lsMatrix.translate(0f, 0f, lsdistance)

        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, lsMatrix.array)

        // color1 sets the ambient colour and color2 the source colour as four floats each, gray
        // when absent.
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

        val TAG = HeightMapLightingSolidSimplifiedGL::class.java.toString()

        /**
         * Always returns a new instance with all arguments preset: scale feeds view_scale,
         * model_scale is 1, rx and ry set the rotation, color2 is black, and shadows are 0 while
         * the light sits 10 units away at 0.4 radians per axis.
         */
        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float): Filter? {
            val result = HeightMapLightingSolidSimplifiedGL()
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
            result.setArg("shadows", 0f)
            result.setArg("light_source_distance", 10f)
            result.setArg("light_source_angle_x", 0.4f)
            result.setArg("light_source_angle_y", 0.4f)
            return result
        }
    }
}
