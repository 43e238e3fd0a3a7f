/*
 * Prepares the shader program "perspective_planar_height_map". It passes intensity, count and
 * color scheme, then binds up to two optional extra bitmaps to texture units 1 and 2. Each bitmap
 * gets a fit transform computed from its aspect ratio and the output's aspect ratio. Finally it
 * builds the same rotate-then-translate model transform as the other perspective filters and
 * passes the transform and its inverse. create fills every arg from its parameters or from fixed
 * defaults.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.annotation.TargetApi
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class PlanarHeightMapGL : ImageGeomTransformGL() {

    @TargetApi(11)
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Unlike the sibling filters, intensity goes through unchanged, and when the arg is absent
        // the inherited defaultIntensity is used. count is sent as an integer uniform with a
        // default of 100.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, defaultIntensity))
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 100))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_scheme", args, 0f))

        // When source2 is absent, nothing is bound to texture unit 1 and no transform for it is
        // added.
        val source2 = Filter.getBitmap("source2", args, null)
        if (source2 != null) {
            // The aspect ratio is width over height; a 1600×900 bitmap gives about 1.78. It is
            // compared with outWidth / outHeight, which is 1.0 for a square output, when the fit
            // transform is built.
            val aspect = source2.width.toFloat() / source2.height.toFloat()
            program.addTexture(1, source2, ImageTransformGL.getFitTransform(aspect, outWidth / outHeight, 0f, 0f, 1f, 0f).array)
        }

        val source3 = Filter.getBitmap("source3", args, null)
        if (source3 != null) {
            val aspect = source3.width.toFloat() / source3.height.toFloat()
            // source3 uses texture unit 2, so it never clashes with source2 on unit 1.
            program.addTexture(2, source3, ImageTransformGL.getFitTransform(aspect, outWidth / outHeight, 0f, 0f, 1f, 0f).array)
        } else {
            // No third image: supply an all-zero texture transform.
            program.add("u_Tex2Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }

        val modelX = Filter.getFloat("model_x", args, 0f)
        val modelY = Filter.getFloat("model_y", args, 0f)

        val rotX = Filter.getFloat("rotation_x", args, 0f)
        val rotY = Filter.getFloat("rotation_y", args, 0f)
        val scale = Filter.getFloat("model_scale", args, 1f)
        Filter.getFloat("model_angle", args, 0f)
        val magicConstant = 60f // scales rotation args to degrees

        // Because Matrix4f post-multiplies, a point is rotated about X (by −rotation_y·60°), then
        // about Y (by rotation_x·60°), and then translated to z = −model_scale.
        val matrix = Matrix4f()
        matrix.translate(modelX, modelY, -scale)
        matrix.rotate(rotX * magicConstant, 0f, 1f, 0f)
        matrix.rotate(-rotY * magicConstant, 1f, 0f, 0f)
        // The inverse has to be taken after both rotations so that it reverses the whole
        // transform.
        val inverse = Matrix4f(matrix.array)
        inverse.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, matrix.array)
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverse.array)
        }
    }

    override fun copy(): Filter {
        val f = PlanarHeightMapGL()
        copyChildren(f)
        return f
    }

    /**
     * Every instance returns the one uid generated when the companion object is initialized,
     * regardless of args.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return "planar_height_map"
    }

    override fun getProgramFileName(): String
        = "perspective_planar_height_map"

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float, count: Int) : Filter? {
            val f = PlanarHeightMapGL()

            f.setArg("source", source)

            f.setArg("model_scale", Constant(1f))
            f.setArg("rotation_x", Constant(rx))  // rotation around the Y axis
            f.setArg("rotation_y", Constant(ry))
            f.setArg("rotation_z", Constant(0f))
            f.setArg("model_x", Constant(0f))
            f.setArg("model_y", Constant(0f))

            f.setArg("view_scale", Constant(scale))
            f.setArg("view_x", Constant(0f))
            f.setArg("view_y", Constant(0f))
            f.setArg("view_angle", Constant(0f))

            f.setArg("intensity", Constant(intensity))
            f.setArg("count", Constant(count))
            f.setArg("color_scheme", Constant(0f))
            return f
        }

        val TAG = PlanarHeightMapGL::class.java.toString()
    }
}
