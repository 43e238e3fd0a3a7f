/*
 * Drives the glitch_square_shuffling GL program with the same arg set and uniforms as the square
 * disintegration filter. The create overloads chain from nine to six to five arguments. The
 * five-argument base gives every key a starting value and then calls initLocusFields, and the
 * outer overloads add keys to its result. completeProgram derives variability from regularity and
 * sends nine float uniforms plus one FLOAT4 color. The inverse model transform is supplied but not
 * applied, and one program uid serves all instances.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class SquareShuffleCorruption: ImageGeomTransformGL() {

    companion object {
        val TAG = SquareShuffleCorruption::class.java.toString()

        /**
         * Generated once per class; getProgramUid returns it regardless of args.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * The three extra keys are set after the six-argument create returns, so they come after
         * the 0 values the base wrote.
         */
        fun create (source:Filter, count:Int, regularity:Float, intensity:Float, dampening:Float,
                    scale:Float, perturbation:Float,
                    radiusVariability: Float, balance: Float) : Filter {
            val tmp = create(source, count, regularity, intensity, scale, perturbation)
            tmp.setArg ("dampening",         dampening)
            tmp.setArg ("balance",           balance)
            tmp.setArg ("radius_variability",radiusVariability)
            return tmp
        }

        fun create (source:Filter, count:Int, regularity:Float, intensity:Float,
                    scale:Float, perturbation:Float) : Filter {
            val tmp = create(source, count, regularity, intensity, scale)
            tmp.setArg ("perturbation", perturbation)
            tmp.setArg ("count", 3)
            return tmp
        }

        /**
         * Accepts a nullable source, unlike the two longer overloads, which forward a non-null
         * one.
         */
        fun create (source: Filter?, count: Int, regularity: Float,
                    intensity: Float, scale: Float): Filter {
            val r = SquareShuffleCorruption()
            r.setArg("source", source)

            r.setArg ("count", count)
            r.setArg ("regularity", regularity)
            r.setArg ("intensity", intensity)


            r.setArg ("dampening", 0.0f)

            r.setArg ("phase", 0.0f)
            r.setArg ("color1", 0xff000000.toInt())
            r.setArg ("model_x", 0.0f)
            r.setArg ("model_y", 0.0f)
            r.setArg ("model_angle", 0.0f)
            r.setArg ("model_scale", scale)
            r.setArg ("balance", 0.0f)
            r.setArg ("radius_variability", 0.0f)
            r.setArg ("lowres_color_bleed", 0.0f)
            r.setArg ("random_seed", 0.0f)

            // Runs last in the base create, after every key, including the model transform, has a
            // value; the outer overloads set their keys after this call.
            r.initLocusFields ()

            return r
        }

    }

    override fun getProgramUid (args: HashMap<String, Value>) : Long {
        return uid
    }

    override fun getProgramFileName (): String {
        return "glitch_square_shuffling"
    }

    override fun getName (): String {
        return getProgramFileName()
    }

    /**
     * Builds a bare instance and passes it to copyChildren; create is not rerun, so this path does
     * not call initLocusFields.
     */
    override fun copy(): Filter {
        val filter = SquareShuffleCorruption()
        copyChildren (filter)
        return filter
    }

    override fun supplyInverseModelTransform(): Boolean {
        return  true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // No create overload sets distortion, so unless it is set elsewhere it falls back to
        // getDefaultIntensity().
        val distortion     = getFloat ("distortion", args, getDefaultIntensity())
        // A regularity of 100, or none, gives variability 0, and a regularity of 25 gives 75; an
        // explicit variability arg overrides both.
        val variability    = getFloat ("variability", args, 100.0f - getFloat("regularity", args, 100.0f))
        val intensity      = getFloat ("intensity", args, getDefaultIntensity())
        val perturbation   = getFloat ("perturbation", args, 0.0f)
        val lowres         = getFloat ("lowres_color_bleed", args, 0.0f)

        val radiusVariability   = 0.0f // the radius_variability arg is ignored

        program.add ("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, radiusVariability)
        program.add ("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add ("u_Distortion",  GLFrameBufferWorker.FLOAT1, distortion)
        program.add ("u_Intensity",   GLFrameBufferWorker.FLOAT1, intensity)
        program.add ("u_Perturbation",GLFrameBufferWorker.FLOAT1, perturbation)
        program.add ("u_LowResColorBleed", GLFrameBufferWorker.FLOAT1, lowres)
        // The getDefaultIntensity() fallback applies only when random_seed is missing, since
        // create stores 0.
        program.add ("u_Seed",        GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, getDefaultIntensity()))
        program.add ("u_Dampening",   GLFrameBufferWorker.FLOAT1, getFloat("dampening", args, 0.0f))
        // The phase arg is sent as the rotation uniform.
        program.add ("u_Rotation",   GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0.0f))
        val color1    = getInt      ("color1", args, 0xff000000.toInt())
        val floatCol  = colorToFloat4 (color1)
        // colorToFloat4 unpacks color1 into the four floats the FLOAT4 slot takes; create and this
        // fallback use the same packed value.
        program.add ("u_Color1", GLFrameBufferWorker.FLOAT4, floatCol)
    }

    override fun isIntensityBlendable(): Boolean { return true }
}
