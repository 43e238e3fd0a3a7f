/*
 * Configures a single-pass quasi-Gaussian blur. create stores the source and the intensity, and
 * completeProgram forwards the intensity to the blur_quasi_gaussian shader as u_Intensity. Unlike
 * the axial and directional blurs, it sets no model arguments.
 */
package com.bravotec.paplib.filter.blur

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class GaussianBlurOnePass : ImageGeomTransformGL() {

    companion object {
        /**
         * There is one uid for the class, so all instances return the same value from
         * getProgramUid, whatever args they hold.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = GaussianBlurOnePass::class.java.toString()
        @JvmStatic fun create(source: Filter,intensity:Float) : Filter {
            val f = GaussianBlurOnePass()
            f.setArg("source", source)
            f.setArg("intensity", intensity)
            return f
        }
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Reads intensity with 0f as the default, so an unset intensity reaches the shader as 0.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
    }

    override fun getProgramFileName(): String
        = "blur_quasi_gaussian"

    override fun copy(): Filter =  GaussianBlurOnePass().also { copyChildren(it) }

    override fun getName(): String
        = "quasi_gaussian_blur_1pass"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun isIntensityBlendable(): Boolean
        = true

}
