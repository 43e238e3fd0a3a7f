/*
 * Builds a GL filter that renders a radial streak over its source through the glitch_radial_streak
 * program. The static create fills the argument map with the source, the caller's effect settings
 * and an identity model transform. At render time completeProgram reads those args back and turns
 * them into four float uniforms. The class asks for the inverse model transform both to be applied
 * and to be supplied.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class RadialStreak : ImageGeomTransformGL() {

    companion object {

        /**
         * This is the output of Class.toString(), so the value has a "class " prefix before the
         * qualified name.
         */
        val TAG = RadialStreak::class.java.toString()

        /**
         * Generated once when the companion loads; getProgramUid returns it for any args, so all
         * instances share one program id.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create (source: Filter?, intensity: Float, count: Float, angle: Float): Filter {
            val r = RadialStreak()
            r.setArg("source", source)

            // The angle parameter is stored under the key phase, which is the key completeProgram
            // reads.
            r.setArg("phase", angle)
            r.setArg("intensity", intensity)
            r.setArg("count", count)

            r.setArg("model_x", 0.0f)
            r.setArg("model_y", 0.0f)
            r.setArg("model_scale", 1.0f)
            r.setArg("model_angle", 0.0f)

            return r
        }

    }


    override fun getProgramUid (args: HashMap<String, Value>) : Long {
        return uid
    }

    override fun getProgramFileName (): String {
        return "glitch_radial_streak"
    }

    override fun getName (): String {
        return getProgramFileName()
    }

    override fun copy(): Filter {
        val filter = RadialStreak ()
        copyChildren (filter)
        return filter
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {


        // Adds π to the stored angle, so an angle of 0 reaches the shader as about 3.14159.
        val phase = getFloat("phase", args, 0.0f) + Math.PI

        // No create parameter sets thickness, so unless the args hold it, the shader gets 50.
        val thickness = getFloat ("thickness", args, 50.0f)
        val intensity = getFloat ("intensity", args, 50.0f)
        val count     = getFloat ("count", args, 1.0f)

        program.add ("u_Phase",     GLFrameBufferWorker.FLOAT1, phase)
        program.add ("u_Thickness", GLFrameBufferWorker.FLOAT1, thickness)
        program.add ("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add ("u_Count",     GLFrameBufferWorker.FLOAT1, count)
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }
}
