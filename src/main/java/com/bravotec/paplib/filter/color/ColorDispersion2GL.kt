/*
 * Sets up the second color-dispersion shader. completeProgram turns three arguments into float
 * uniforms, and create builds the filter with a zero model offset and a caller-chosen scale. copy
 * creates a new instance and hands it to copyChildren, and all instances share one program uid.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class ColorDispersion2GL : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = "color_dispersion2"

    override fun getName(): String
        = "color_dispersion2_gl"

    override fun getProgramUid(args: HashMap<String, Value>): Long = ColorDispersion2GL.uid

    override fun supplyInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        // The "hardness" argument feeds the u_Dampening uniform. The names differ, so both must be
        // kept in step when either is renamed.
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, getFloat("hardness", args, 0f))
        // Dispersion is the only argument with a nonzero default: 30 when the argument is absent.
        program.add("u_Dispersion", GLFrameBufferWorker.FLOAT1, getFloat("dispersion", args, 30f))
    }

    override fun isIntensityBlendable(): Boolean = true;

    override fun copy(): Filter {
        val res = ColorDispersion2GL()
        copyChildren(res)
        return res
    }

    companion object {
        @JvmStatic
        fun create(
            source: Filter?, intensity: Float, dispersion: Float,
            hardness: Float, scale: Float
        ): Filter {
            // The arguments are passed as plain floats, and model_x/model_y are fixed at 0, so
            // only the scale positions the effect.
            val res = ColorDispersion2GL()
            res.setArg("source", source)
            res.setArg("model_x", 0f)
            res.setArg("model_y", 0f)
            res.setArg("model_scale", scale)
            res.setArg("intensity", intensity)
            res.setArg("dispersion", dispersion)
            res.setArg("hardness", hardness)
            return res
        }

        val TAG = ColorDispersion2GL::class.java.toString()
        internal var uid = GLUtilities.generateUid()
    }
}
