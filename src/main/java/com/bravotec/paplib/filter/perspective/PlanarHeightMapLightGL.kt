/*
 * Builds a GL image filter that draws a source through a 3D model transform and passes intensity,
 * count and colour-scheme values to its shader program. The companion factory fills in every
 * argument the filter reads, using fixed defaults for those not passed. When the program is built,
 * completeProgram reads the arguments and turns rotation and offset into a 4x4 matrix and its
 * inverse. It uploads both matrices alongside the scalar uniforms.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.annotation.TargetApi
import android.os.Build

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class PlanarHeightMapLightGL: ImageGeomTransformGL() {

    companion object {
        val TAG = PlanarHeightMapLightGL::class.java.toString()
        /**
         * Computed once per process, and getProgramUid returns it whatever the args, so every
         * instance reports the same program id.
         */
        internal var uid: Long = GLUtilities.generateUid()

        /**
         * Only the two rotations, view scale, intensity and count vary. Model scale stays 1, and
         * offsets, z rotation, view angle and colour scheme stay 0.
         */
        @JvmStatic fun create(source: Filter?, rx: Float, ry: Float, scale: Float,
                              intensity: Float, count: Int) : Filter? {
            val f = PlanarHeightMapLightGL()
            f.setArg("source", source)
            f.setArg("model_scale", Constant(1.0f))
            f.setArg("rotation_x", Constant(rx))
            f.setArg("rotation_y", Constant(ry))
            f.setArg("rotation_z", Constant(0.0f))
            f.setArg("model_x", Constant(0.0f))
            f.setArg("model_y", Constant(0.0f))
            f.setArg("view_scale", Constant(scale))
            f.setArg("view_x", Constant(0.0f))
            f.setArg("view_y", Constant(0.0f))
            f.setArg("view_angle", Constant(0.0f))
            f.setArg("intensity", Constant(intensity))
            f.setArg("count", Constant(count))
            f.setArg("color_scheme", Constant(0.0f))
            return f
        }
    }

    override fun getName(): String = "perspective_planar_height_map_light"

    override fun getProgramFileName(): String = "perspective_planar_height_map_light"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun isIntensityBlendable() : Boolean = true

    override fun supplyInverseModelTransform() = true

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        // When no "count" argument is set, the shader gets 100.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 100))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, getFloat("color_scheme", args, 0f))

        val tx = getFloat("model_x", args, 0f)
        val ty = getFloat("model_y", args, 0f)
        val rx = getFloat("rotation_x", args, 0f)
        val ry = getFloat("rotation_y", args, 0f)
        val modelScale = getFloat("model_scale", args, 1f)
        val rz = getFloat("model_angle", args, 0f)

        val m = android.renderscript.Matrix4f()
        // With the default model scale of 1, the model is pushed to z = -1.
        m.translate(tx, ty, -modelScale)
        // Each rotation argument is scaled by 60 degrees, so rx = 0.5 turns 30 degrees about y. ry
        // is negated, so ry = 0.5 turns -30 degrees about x.
        m.rotate(rx * 60f, 0f, 1f, 0f)
        m.rotate(-ry * 60f, 1f, 0f, 0f)

        // The inverse is taken on a copy, so m still holds the forward transform when it is
        // uploaded.
        val inv = android.renderscript.Matrix4f(m.array)
        inv.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, m.array)
        if (supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inv.array)
    }

    override fun copy(): Filter {
        // Builds a fresh instance and hands it to copyChildren rather than copying anything here.
        val f = PlanarHeightMapLightGL()
        copyChildren(f)
        return f
    }
}
