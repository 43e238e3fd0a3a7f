/*
 * Builds a GL geometric-transform filter that draws its source through the shader program named by
 * getProgramFileName. The create factory fills in the base class's view, model and texture
 * arguments. completeProgram then adds one perspective uniform before rendering.
 */
package com.bravotec.paplib.filter.mirror

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class MirrorInCircleGL: ImageGeomTransformGL() {
    /**
     * The copy is a fresh instance carrying only the children copied by copyChildren, since the
     * class holds no per-instance fields.
     */
    override fun copy(): Filter {
        val newChild = MirrorInCircleGL()
        super.copyChildren(newChild)
        return newChild
    }

    override fun getName(): String = "mirror_in_circle_gl"

    override fun getProgramFileName(): String = "mirror_in_circle"

    /**
     * Returns the class-wide uid whatever the args, so every instance maps to one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                        args: HashMap<String, Value>,
                        outWidth: Float, outHeight: Float, evalContext: EvalContext): Unit {
        // Perspective defaults to 0 when absent, giving tan(PI/2) ≈ 1.6e16; larger perspective
        // angles shrink the uniform toward 0.
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, Math.tan(Math.PI / 2f - getFloat("perspective", args, 0f)).toFloat())
    }

    companion object {
        /**
         * Generated once, when the class is first initialised.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = MirrorInCircleGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, axisAngle:Float, radius: Float): Filter {
            val ret = MirrorInCircleGL()
            ret.setArg("source", source)
            ret.setArg("perspective", 0f)
            ret.setArg("view_x", 0f)
            ret.setArg("view_y", 0f)
            ret.setArg("view_angle", 0f)
            ret.setArg("view_scale", 1f)
            ret.setArg("model_x", 0f)
            ret.setArg("model_y", 0f)
            // Only model_angle and model_scale carry caller input; the other arguments are
            // identity values, with offset 0, angle 0 and scale 1.
            ret.setArg("model_angle", axisAngle)
            ret.setArg("model_scale", radius)
            ret.setArg("tex_x", 0f)
            ret.setArg("tex_y", 0f)
            ret.setArg("tex_angle",0f)
            ret.setArg("tex_scale", 1f)
            return ret
        }
    }
}
