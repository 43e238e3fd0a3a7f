/*
 * Sets up the "perspective_sphereglobe" GL program. completeProgram builds a model matrix and its
 * inverse from a translation and two rotations, then passes count, intensity and balance through
 * as float uniforms without remapping. The companion create fills in the args with a centered
 * model, the caller's rotations and view scale, and defaults of count 1, intensity 50 and balance
 * 30. All instances report one shared program uid.
 */
package com.bravotec.paplib.filter.perspective

import android.renderscript.Matrix4f
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class SphereGlobeGL : ImageGeomTransformGL() {
    override fun getName(): String
        = "perspective_sphereglobe_gl"

    override fun getProgramFileName(): String
        = "perspective_sphereglobe"

    override fun isIntensityBlendable(): Boolean
        = true

    override fun copy(): Filter {
        val f = SphereGlobeGL()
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

        // Built as translation times Y rotation times X rotation, so points are rotated about X,
        // then about Y, then moved. Rotation units are 60 degrees each; for example, rotation_y 1
        // becomes -60 degrees about X. The z translation is the negated model_scale, so create's 1
        // gives -1.
        val m = Matrix4f()
        m.translate(trans_x, trans_y, -scale)
        m.rotate(rot_x * 60f, 0f, 1f, 0f)
        m.rotate(-rot_y * 60f, 1f, 0f, 0f)

        // The inversion is done on a copy, so the forward matrix m is still sent unchanged.
        val m2 = Matrix4f(m.array)
        m2.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, m.array)
        // The class is final and this override returns true, so the inverse uniform is always
        // supplied.
        if(supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, m2.array)
        }

        val count = Filter.getFloat("count", args, 0f)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)

        // Intensity and balance reach the shader exactly as given, with 0 used when either is
        // absent.
        val intensity = Filter.getFloat("intensity", args, 0f)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

        val balance = Filter.getFloat("balance", args, 0f)
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, balance)
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float): Filter {
            val f = SphereGlobeGL()

            f.setArg("source", source)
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
            f.setArg("balance", 30.0)

            return f
        }

        val TAG: String = SphereGlobeGL::class.java.toString()
        internal var uid: Long = GLUtilities.generateUid()
    }
}
