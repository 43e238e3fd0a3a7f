/*
 * Defines a GPU stretch distortion that runs the distort_stretch2 shader program through
 * ImageGeomTransformGL. The factory records the source filter, the model scale and offset,
 * intensity and dampening as named args. completeProgram later reads intensity and dampening back,
 * with defaults, and binds them as one-float uniforms. Unlike the ripple filters it takes no
 * count. The class-wide uid, made once, names the program for all instances.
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

class Stretch2GL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "distort_stretch2"

    /**
     * Ignores args, so every instance reports the same uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = Stretch2GL.uid

    override fun isIntensityBlendable(): Boolean = true

    override fun supplyInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // With no args, u_Dampening is 0 and u_Intensity is the base default; for example,
        // intensity 0.5 and no dampening give 0.5 and 0.
        val dampening = getFloat("dampening", args, 0f)
        val intensity = getFloat("intensity", args, getDefaultIntensity())

        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, dampening: Float): Filter {
            val filter = Stretch2GL()
            filter.setArg("source", source)
            // Scale and offset go under model_ keys, which this class never reads itself.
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
        val TAG = Stretch2GL::class.java.toString()
    }

    override fun copy(): Filter {
        val copyOf = Stretch2GL()
        // The class has no fields, so copyChildren is the only state carried into the copy.
        copyChildren(copyOf)
        return copyOf
    }

    override fun getName(): String {
        return "stretch2_gl";
    }
}
