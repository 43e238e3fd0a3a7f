/*
 * Feeds a wave distortion shader three uniforms derived from the filter's arguments, while the
 * companion's create fills the argument map with source, model transform, intensity, dampening and
 * regularity. Every instance shares one program uid.
 */
package com.bravotec.paplib.filter.distort

import com.bravotec.paplib.filter.EvalContext

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class WaveGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String
        = "distort_wave"

    /**
     * Same uid regardless of args, so all instances share one compiled program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return WaveGL.uid
    }


    /**
     * Missing arguments fall back to dampening 0, regularity 100 and the default intensity;
     * regularity is sent inverted as variability, so regularity 80 gives u_Variability 20.
     */
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val dampening = Filter.getFloat("dampening", args, 0f)
        val regularity = Filter.getFloat("regularity", args, 100f)
        val intensity = Filter.getFloat("intensity", args, defaultIntensity)
        Filter.getFloat("count", args, 20f)
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100f - regularity)
    }

    public override fun copy() : Filter {
        val ret = WaveGL()
        copyChildren(ret)
        return ret
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun getName(): String {
        return "wave_gl"
    }

    override fun isIntensityBlendable(): Boolean
        = true

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = WaveGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, scale: Float, intensity: Float, regularity: Float): Filter? {
            val f = WaveGL()
            f.setArg("source", source)
            f.setArg("model_scale", Constant(scale))
            f.setArg("model_angle", 0f)
            f.setArg("model_x", Constant(tx))
            f.setArg("model_y", Constant(ty))
            f.setArg("intensity", Constant(intensity))
            f.setArg("dampening", Constant(0f))
            f.setArg("regularity", regularity)
            return f
        }
    }
}
