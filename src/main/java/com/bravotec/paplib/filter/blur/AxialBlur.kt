/*
 * Configures a GPU blur that runs the blur_vignetted_axial shader on a source filter, passing
 * intensity and dampening to it as float uniforms. The create factory fills the argument map that
 * completeProgram later reads back. Among these blurs, this is the one that asks for an inverse
 * model transform.
 */
package com.bravotec.paplib.filter.blur

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class AxialBlur : ImageGeomTransformGL() {

    companion object {
        /**
         * Generated once when the companion object initialises, so every AxialBlur instance
         * reports this same program uid whatever args it holds.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = AxialBlur::class.java.toString()
        @JvmStatic fun create(source: Filter, intensity:Float, dampening: Float) : Filter {
            val f = AxialBlur()
            f.setArg("source", source)
            f.setArg("model_x", 0f)
            f.setArg("model_y", 0f)
            f.setArg("model_scale", 0.7f)
            f.setArg("intensity", intensity)
            f.setArg("dampening", dampening)
            return f
        }
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Both values are read from the argument map with 0f as the default, so an unset intensity
        // or dampening reaches the shader as 0.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, getFloat("dampening", args, 0f))
    }

    override fun getProgramFileName(): String
        = "blur_vignetted_axial"

    override fun copy(): Filter =  AxialBlur().also { copyChildren(it) }

    override fun getName(): String
        = "axial_blur"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun supplyInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable(): Boolean
        = true


}
