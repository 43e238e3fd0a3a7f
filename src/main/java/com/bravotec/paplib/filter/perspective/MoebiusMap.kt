/*
 * Renders its source through the GL program "perspective_moebius_map" as an image geometry
 * transform. Before drawing, completeProgram reads the filter's arguments, builds a 3D model
 * matrix and its inverse, and uploads these together with count, intensity, reflectivity, blend,
 * radius, background mode and color as shader uniforms. create returns an instance with a full set
 * of default arguments. copy returns a new instance and fills it through copyChildren. Every
 * instance shares one program uid from the companion object.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.graphics.Color
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.constants.Constants
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class MoebiusMap : ImageGeomTransformGL() {
    /**
     * Returning true makes completeProgram also upload u_InverseModel3DTransform.
     */
    override fun supplyInverseModelTransform() = true

    override fun getName(): String
        = "perspective_moebius_map"

    override fun isIntensityBlendable(): Boolean
        = true

    override fun mirrorTexture() = false

    override fun getProgramFileName(): String = "perspective_moebius_map"

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float, evalContext: EvalContext) {
        val modelX = getFloat("model_x", args, 0f)
        val modelY = getFloat("model_y", args, 0f)
        val rotationX = getFloat("rotation_x", args, 0f)
        val rotationY = getFloat("rotation_y", args, 0f)
        val scale = getFloat("model_scale", args, 1f)
        val elevation = getFloat("model_angle", args, 0f)

        val modelTransform = Matrix4f()
        // Matrix4f post-multiplies, so a point is first rotated about X, then about Y, then moved
        // by (modelX, modelY, -scale). With create's model_scale of 0.5, the model sits at z =
        // -0.5.
        modelTransform.translate(modelX, modelY, -scale)

        // rotate takes degrees, so each rotation unit is 60°. With create's ry = π/2, the X
        // rotation is about -94.25°.
        modelTransform.rotate(rotationX * 60f, 0f, 1f, 0f)
        modelTransform.rotate(-rotationY * 60f, 1f, 0f, 0f)

        // inverse() works in place, so the copy keeps modelTransform intact for
        // u_Model3DTransform.
        val inverseModelTransform = Matrix4f(modelTransform.array) // make a copy
        inverseModelTransform.inverse()

        // Send the matrix to the shader.
        program.add("u_Model3DTransform",
                GLFrameBufferWorker.MATRIX4, modelTransform.array)
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform",
                    GLFrameBufferWorker.MATRIX4, inverseModelTransform.array)
        }
        // The shader gets count minus one, so a count of 2 uploads 1.
        program.add("u_Count",
                GLFrameBufferWorker.FLOAT1,
                getFloat("count", args, 0f) - 1f)
        // This maps 0..100 onto 100..-100. An intensity of 50 gives 0, and create's reflectivity
        // of 35 gives 30 for u_Balance.
        program.add("u_Intensity",
                GLFrameBufferWorker.FLOAT1,
                100f - 2f * getFloat("intensity", args, 0f)) // reverse logic
        program.add("u_Balance",
                GLFrameBufferWorker.FLOAT1,
                100f - 2f * getFloat("reflectivity", args, 0f)) // reverse logic
        program.add("u_Blend",
                GLFrameBufferWorker.FLOAT1,
                getFloat("blend", args, 0f))
        program.add("u_Radius", GLFrameBufferWorker.FLOAT1, getFloat("radius", args, 0f))
        // If the argument is absent, the default selects mode 1. Any other string falls through to
        // 0.
        val background: String = getString("background_mode", args, Constants.DOUBLE_PLANE)
        program.add("u_BackgroundMode",
                GLFrameBufferWorker.INT1,
                when (background) {
                    Constants.DOUBLE_PLANE -> 1
                    Constants.BOX_MAP -> 2
                    else -> 0
                })
        // If color1 is absent, the color is transparent black.
        program.add("u_Color",
                GLFrameBufferWorker.FLOAT4,
                colorToFloat4(getInt("color1", args, Color.argb(0, 0, 0, 0))))
    }

    /**
     * This ignores args and returns the same uid for every instance.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun copy(): Filter {
        val filter = MoebiusMap()
        copyChildren(filter)
        return filter
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float): Filter {
            val filter = MoebiusMap()
            filter.setArg("source", source)
            filter.setArg("background_mode", Constants.SPHERE_MAP)

            filter.setArg("model_scale", Constant(0.5f))
            filter.setArg("rotation_x", Constant(rx))
            filter.setArg("rotation_y", Constant(ry))
            filter.setArg("rotation_z", Constant(0f))
            filter.setArg("model_x", Constant(0f))
            filter.setArg("model_y", Constant(0f))

            filter.setArg("view_scale", Constant(scale))
            filter.setArg("view_x", Constant(0f))
            filter.setArg("view_y", Constant(0f))
            filter.setArg("view_angle", Constant(0f))
            filter.setArg("tex_scale", Constant(1f))
            filter.setArg("tex_x", Constant(0f))
            filter.setArg("tex_y", Constant(0f))
            filter.setArg("tex_angle", Constant(0f))
            filter.setArg("count", 1)
            filter.setArg("intensity", 50.0)
            filter.setArg("radius", 7.0)
            filter.setArg("reflectivity", 35.0)
            filter.setArg("blend", 0.0)
            filter.setArg("count", 2.0)
            filter.setArg("color1", Color.argb(0, 0, 0, 0))
            return filter
        }

        /**
         * The uid is generated once, when the companion object initialises.
         */
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = MoebiusMap::class.java.toString()
    }
}
