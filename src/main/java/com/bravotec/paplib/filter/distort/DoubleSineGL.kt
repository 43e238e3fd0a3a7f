/*
 * Configures a GPU double sine distortion. The static create factory stores the source filter
 * together with Constant-wrapped model position, scale, intensity and dampening. When
 * completeProgram is invoked, it reads intensity and dampening back from the evaluated args and
 * adds them as single-float uniforms. The other overrides return the shader file name
 * distort_doublesine, the filter name doublesine_gl, and a uid generated once in the companion
 * object.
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
 * Double sine distortion rendered with the "distort_doublesine" shader program.
 */
class DoubleSineGL : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Without a dampening argument the uniform is 0; without intensity it takes the inherited
        // defaultIntensity.
        val dampening = Filter.getFloat("dampening", args, 0.0f)
        val intensity = Filter.getFloat("intensity", args, defaultIntensity)
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
    }

    override fun getProgramFileName(): String = "distort_doublesine"
    override fun copy(): Filter = DoubleSineGL().also(this::copyChildren)
    override fun getName(): String = "doublesine_gl"
    /**
     * The uid does not depend on args, so every argument set maps to the same value.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun isIntensityBlendable(): Boolean = true
    override fun supplyInverseModelTransform(): Boolean { return true }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = DoubleSineGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, scale: Float, intensity: Float, dampening: Float): Filter {
            return DoubleSineGL().apply {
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
