/*
 * Builds a GPU filter that draws a torus over a source image with a single fixed shader.
 * completeProgram turns the filter arguments into uniforms: a model matrix and its inverse from
 * position, rotation and scale, rescaled intensity and reflectivity, count, radius, a
 * background-mode code and three colours. One program uid in the companion is shared by every
 * instance, and create supplies a complete default argument set.
 */
package com.bravotec.paplib.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.constants.Constants
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class TorusGL : ImageGeomTransformGL() {

    override fun getName(): String {
        return "perspective_torus"
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // The uid ignores args because every torus uses the same shader.
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        // The resource name is fixed; unlike the mode-driven height-map filter, there is only one
        // program variant.
        return "perspective_torus"
    }

    override fun copy(): Filter {
        val copy = TorusGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        val model_x = getFloat("model_x", args, 0.0f)
        val model_y = getFloat("model_y", args, 0.0f)
        val rotation_x = getFloat("rotation_x", args, 0.0f)
        val rotation_y = getFloat("rotation_y", args, 0.0f)
        val model_scale = getFloat("model_scale", args, 1.0f)
        getFloat("model_angle", args, 0.0f)

        // The model matrix is built the same way as in the height-map filter: translate to
        // (model_x, model_y, -model_scale), then rotate in degrees. create's model_scale of 2 puts
        // the torus at z = -2, and rotation_x 0.25 turns it 15 degrees about y.
        val modelTransform = Matrix4f()
        modelTransform.translate(model_x, model_y, -model_scale)
        modelTransform.rotate(rotation_x * 60f, 0f, 1f, 0f)
        modelTransform.rotate(rotation_y * -60f, 1f, 0f, 0f)
        val inverseModelTransform = Matrix4f(modelTransform.array)
        inverseModelTransform.inverse()
        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelTransform.array)
        if (supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverseModelTransform.array)

        // Here count is sent as a float uniform, not an integer.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 0F))
        // Intensity and reflectivity are mapped by 100 - 2v, so 50 gives 0, 35 gives 30 and 0
        // gives 100.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, 100F-2F*getFloat("intensity", args, 0F))
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, 100F-2F*getFloat("reflectivity", args, 0F))
        program.add("u_Radius", GLFrameBufferWorker.FLOAT1, getFloat("radius", args, 0F))
        // The background mode becomes an integer code: DOUBLE_PLANE gives 1, BOX_MAP gives 2, and
        // any other string gives 0.
        val mode = getString("background_mode", args, Constants.DOUBLE_PLANE)
        val bmode = when (mode) {
            Constants.DOUBLE_PLANE -> 1
            Constants.BOX_MAP -> 2
            else -> 0
        }
        program.add("u_BackgroundMode", GLFrameBufferWorker.INT1, bmode)

        // Packed ARGB ints are converted to float vectors, with gray used for any colour not set.
        program.add("u_ObjectColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color3", args, Color.GRAY)))
        program.add("u_GlowColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color4", args, Color.GRAY)))
        program.add("u_BkgColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color5", args, Color.GRAY)))
    }

    companion object {

        val TAG = TorusGL::class.java.toString()

        internal var uid : Long = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float): Filter {
            val planar = TorusGL()
            planar.setArg("source", source)
            planar.setArg("background_mode", Constants.DOUBLE_PLANE)
            planar.setArg("model_scale", Constant(2F))
            planar.setArg("rotation_x", Constant(rx))
            planar.setArg("rotation_y", Constant(ry))
            planar.setArg("rotation_z", Constant(0F))
            planar.setArg("model_x", Constant(0F))
            planar.setArg("model_y", Constant(0F))
            planar.setArg("view_scale", Constant(scale))
            planar.setArg("view_x", Constant(0F))
            planar.setArg("view_y", Constant(0F))
            planar.setArg("view_angle", Constant(0F))
            planar.setArg("count", 1)
            planar.setArg("intensity", 50.0)
            planar.setArg("radius", 25.0)
            planar.setArg("reflectivity", 35.0)
            planar.setArg("color3", Color.GRAY)
            planar.setArg("color4", Color.BLACK)
            planar.setArg("color5", Color.GRAY)
            return planar
        }
    }
}
