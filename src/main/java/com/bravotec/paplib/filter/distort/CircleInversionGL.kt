/*
 * Configures a GPU circle inversion distortion with the same argument layout as the bump and
 * double sine filters. The create factory stores the source, model position, scale, intensity and
 * dampening as Constant arguments. completeProgram copies intensity and dampening from the
 * evaluated args into the u_Intensity and u_Dampening uniforms. The filter name and the shader
 * file name are both distort_circle_inversion, and the program uid is generated once for the
 * class.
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

/**
 * Circle inversion distortion rendered with the "distort_circle_inversion" shader program.
 */
class CircleInversionGL : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // A missing dampening becomes 0 and a missing intensity becomes the inherited
        // defaultIntensity.
        val dampening = Filter.getFloat("dampening", args, 0.0f)
        val intensity = Filter.getFloat("intensity", args, defaultIntensity)
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
    }

    override fun getProgramFileName(): String = "distort_circle_inversion"
    override fun copy(): Filter = CircleInversionGL().also(this::copyChildren)
    override fun getName(): String = "distort_circle_inversion"
    /**
     * Ignores args and returns the class-wide uid from the companion object.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun isIntensityBlendable(): Boolean = true
    override fun supplyInverseModelTransform(): Boolean { return true }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = CircleInversionGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, scale: Float, intensity: Float, dampening: Float): Filter {
            return CircleInversionGL().apply {
                setArg("source",        source)
                setArg("model_scale",   Constant(scale))
                setArg("model_x",       Constant(tx))
                setArg("model_y",       Constant(ty))
                setArg("intensity",     Constant(intensity))
                setArg("dampening",     Constant(dampening))
            }
        }
    }

}
