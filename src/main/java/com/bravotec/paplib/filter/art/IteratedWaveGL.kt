/*
 * Configures the "art_wave_iterated" GL program. completeProgram turns the damping, intensity,
 * regularity, count, balance and seed arguments into uniforms. It also builds a second model
 * transform that reuses the model offset and scale but puts phase2 where the angle goes.
 * model_angle is used twice: as its own argument and as the u_Phase uniform. The seven-argument
 * create fixes phase2 at π/4, and the eight-argument create only adds a model angle on top of
 * that.
 */
package com.bravotec.paplib.filter.art

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class IteratedWaveGL : ImageGeomTransformGL() {

    public override fun copy(): Filter {
        val result = IteratedWaveGL()
        copyChildren(result)
        return result
    }

    /**
     * Every instance shares the one companion uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    public override fun getProgramFileName(): String {
        return "art_wave_iterated"
    }

    public override fun getName(): String {
        return "art_wave_iterated"
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                        args: HashMap<String, Value>,
                                        outWidth: Float,
                                        outHeight: Float,
                                        evalContext: EvalContext) {

        // Dampening and balance fall back to 0, regularity to 100 and count to 10. Intensity falls
        // back to defaultIntensity from the base class.
        val dampening = getFloat("dampening", args, 0f)
        val regularity = getFloat("regularity", args, 100f)
        val balance = getFloat("balance", args, 0f)
        val intensity = getFloat("intensity", args, defaultIntensity)
        val count = getInt("count", args, 10)

        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        // Regularity is turned around into variability: 100 gives 0, and 75 gives 25.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100f - regularity)
        program.add("u_Count", GLFrameBufferWorker.INT1, count)
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, balance)

        val seed = getFloat("random_seed", args, 0f)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, seed)

        // model_angle doubles as the first wave phase, sent as u_Phase.
        val angle = getFloat("model_angle", args, 0f)
        val phase2 = getFloat("phase2", args, 0f)

        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, angle)
        program.add("u_Phase2", GLFrameBufferWorker.FLOAT1, phase2)

        val x = getFloat("model_x", args, 0f)
        val y = getFloat("model_y", args, 0f)
        val scale = getFloat("model_scale", args, 1f)
        // Uses the same offset and scale as the main model arguments, but phase2 takes the place
        // of model_angle in the angle position.
        var mt2 = ImageTransformGL.getTransform(x, y, scale, phase2)
        // When doInverseModelTransform() is true, mt2 is replaced by its inverse. The next two
        // uniforms then trade roles: u_ModelTransform2 carries the inverted matrix and
        // u_InverseModelTransform2 carries the forward one.
        if (doInverseModelTransform()) {
            mt2 = ImageTransformGL.inverse(mt2)
        }

        program.add("u_ModelTransform2", GLFrameBufferWorker.MATRIX3, mt2.array)
        program.add("u_InverseModelTransform2", GLFrameBufferWorker.MATRIX3, ImageTransformGL.inverse(mt2).array)
    }

    public override fun isIntensityBlendable(): Boolean
        = true

    companion object {

        internal var uid = GLUtilities.generateUid()
        val TAG = IteratedWaveGL::class.java.toString()

        /**
         * model_angle starts at 0, so u_Phase stays 0 unless the eight-argument overload or a
         * later setArg changes it. Balance, dampening and seed also start at 0, and phase2 starts
         * at π/4.
         */
        @JvmStatic fun create(source: Filter?,
                              tx: Float,
                              ty: Float,
                              scale: Float,
                              count: Int,
                              intensity: Float,
                              regularity: Float): Filter {

            val result = IteratedWaveGL()

            result.setArg("source", source)
            result.setArg("model_scale", Constant(scale))
            result.setArg("model_angle", 0f)
            result.setArg("model_x", Constant(tx))
            result.setArg("model_y", Constant(ty))
            result.setArg("phase2", Math.PI / 4)
            result.setArg("intensity", Constant(intensity))
            result.setArg("balance", 0f)
            result.setArg("dampening", Constant(0f))
            result.setArg("regularity", regularity)
            result.setArg("random_seed", 0f)
            result.setArg("count", count)

            result.initLocusFields()

            return result
        }

        /**
         * Builds through the seven-argument create and then replaces model_angle. That changes
         * u_Phase along with anything else that reads model_angle.
         */
        @JvmStatic fun create(source: Filter?,
                              tx: Float,
                              ty: Float,
                              scale: Float,
                              count: Int,
                              intensity: Float,
                              regularity: Float,
                              angle: Float): Filter {

            val result = create(source, tx, ty, scale, count, intensity, regularity)
            result.setArg("model_angle", angle)
            return result
        }
    }
}
