/*
 * Defines a GPU stretch distortion backed by the distort_stretch shader program and built on
 * ImageGeomTransformGL. Apart from its program file, uid and name, its code matches the second
 * stretch filter. create stores the source, the model scale, x and y, intensity and dampening as
 * args. completeProgram binds intensity and dampening as one-float uniforms and uses defaults for
 * missing ones. Both base flags, intensity blending and the inverse model transform, return true,
 * as in the sibling filters.
 */
package com.bravotec.paplib.filter.distort

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class StretchGL : ImageGeomTransformGL() {
    override fun getProgramFileName(): String {
        return "distort_stretch";
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Returns the class-wide uid regardless of args, so every instance shares one program id.
        return StretchGL.uid;
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true;
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // A missing dampening becomes 0 and a missing intensity the base default; for example,
        // args with dampening 0.3 only give u_Dampening 0.3 and the default u_Intensity.
        val dampening = getFloat("dampening", args, 0f)
        val intensity = getFloat("intensity", args, getDefaultIntensity())

        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, dampening: Float): Filter {
            val filter = StretchGL()
            filter.setArg("source", source)
            // The model_ keys are never read by this class itself.
            filter.setArg("model_scale", Constant(scale))
            filter.setArg("model_x", Constant(tx))
            filter.setArg("model_y", Constant(ty))
            filter.setArg("intensity", Constant(intensity))
            filter.setArg("dampening", Constant(dampening))
            return filter
        }

        /**
         * Generated once when the companion is first initialized, and shared by all instances.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = StretchGL::class.java.toString()
    }

    override fun copy(): Filter {
        val copyOf = StretchGL()
        // The class has no fields, so copyChildren is the only state carried into the copy.
        copyChildren(copyOf)
        return copyOf
    }

    override fun getName(): String {
        return "stretch_gl";
    }
}
