/*
 * Sets up the "perspective_sphere" GL program by turning the args into uniforms: a 3D model matrix
 * and its inverse, remapped intensity and reflectivity values, a background mode code, and three
 * colors. The model matrix is built from a translation followed by two rotations, so the order of
 * the matrix calls matters. The companion create seeds a full set of args with a double-plane
 * background and fixed defaults. All instances share one program uid.
 */
package com.bravotec.paplib.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.constants.Constants
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class SphereGL : ImageGeomTransformGL() {
    override fun getName(): String
        = "perspective_sphere_gl"

    override fun getProgramFileName(): String
        = "perspective_sphere"

    override fun isIntensityBlendable(): Boolean
        = true

    override fun copy(): Filter {
        val f = SphereGL()
        super.copyChildren(f)
        return f
    }

    override fun getProgramUid(args:HashMap<String,Value>): Long {
        return uid;
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args:HashMap<String,Value>, outWidth:Float, outHeight:Float, evalContext: EvalContext) {
        val trans_x = Filter.getFloat("model_x", args, 0f)
        val trans_y = Filter.getFloat("model_y", args, 0f)
        val rot_x = Filter.getFloat("rotation_x", args, 0f)
        val rot_y = Filter.getFloat("rotation_y", args, 0f)
        val scale = Filter.getFloat("model_scale", args, 1f)
        val model_angle: Float = Filter.getFloat( "model_angle", args, 0f)

        // Matrix4f post-multiplies, so a point is rotated about X, then about Y, then translated,
        // with model_scale pushing it back along -z. Each unit of rotation_x turns 60 degrees
        // about Y, and each unit of rotation_y turns -60 degrees about X; for example, rotation_x
        // 0.5 gives 30 degrees.
        val m = Matrix4f()
        m.translate(trans_x, trans_y, -scale)
        m.rotate(rot_x * 60f, 0f, 1f, 0f)
        m.rotate(-rot_y * 60f, 1f, 0f, 0f)

        // The inverse is taken on a copy, so m itself stays the forward transform.
        val m2 = Matrix4f(m.array)
        m2.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, m.array)
        if(supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, m2.array)
        }

        val count = Filter.getFloat("count", args, 0f)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)

        val raw_intensity = Filter.getFloat("intensity", args, 0f)
        // Maps raw values 0..50 onto 100..0. The default 50 from create yields 0, a raw 0 yields
        // 100, and raw values above 50 give negative results.
        val intensity = 100f - raw_intensity * 2f
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

        val raw_ref = Filter.getFloat("reflectivity", args, 0f)
        // Reflectivity gets the same remap, so create's 35 becomes a balance of 30.
        val balance = 100f - raw_ref * 2f
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, balance)

        val backgroundModeStr = Filter.getString("background_mode", args, Constants.DOUBLE_PLANE)
        // An unrecognised string maps to 0, while a missing arg defaults to DOUBLE_PLANE and
        // therefore to 1.
        val backgroundMode = when (backgroundModeStr) {
            Constants.DOUBLE_PLANE -> 1
            Constants.BOX_MAP -> 2
            else -> 0
        }
        program.add("u_BackgroundMode", GLFrameBufferWorker.INT1, backgroundMode)
        // Any color missing from args defaults to gray before it is converted to four floats.
        program.add("u_ObjectColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color3", args, Color.GRAY)))
        program.add("u_GlowColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color4", args, Color.GRAY)))
        program.add("u_BkgColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color5", args, Color.GRAY)))
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float): Filter {
            val f = SphereGL()

            f.setArg("source", source)
            f.setArg("background_mode", Constants.DOUBLE_PLANE)
            f.setArg("model_scale", Constant(1f))
            f.setArg("rotation_x", Constant(rx))
            f.setArg("rotation_y", Constant(ry))
            f.setArg("rotation_z", Constant(0f))

            f.setArg("model_x", Constant(0f))
            f.setArg("model_y", Constant(0f))
            f.setArg("view_scale", Constant(scale))
            f.setArg("view_x", Constant(0f))
            f.setArg("view_y", Constant(0f))
            f.setArg("view_angle", Constant(0f))

            f.setArg("count", 1)
            f.setArg("intensity", 50.0)
            f.setArg("reflectivity", 35.0)
            f.setArg("color3", Color.GRAY)
            f.setArg("color4", Color.BLACK)
            f.setArg("color5", Color.GRAY)

            return f
        }

        val TAG: String = SphereGL::class.java.toString()
        internal var uid: Long = GLUtilities.generateUid()
    }
}
