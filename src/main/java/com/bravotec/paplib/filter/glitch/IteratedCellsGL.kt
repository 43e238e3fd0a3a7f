/*
 * Wraps the glitch_iterated_cells shader as a geometry-transform GL filter that maps named
 * arguments to eight uniforms: seven floats and one int count. completeProgram derives some values
 * from others, for example variability from regularity. The three create overloads chain: each
 * wider one calls the next narrower one and then sets its extra arguments, so the five-argument
 * version does the base setup. This filter overrides supplyInverseModelTransform, whereas the
 * other glitch filters override doInverseModelTransform.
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

import kotlin.jvm.JvmStatic

class IteratedCellsGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value?>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {

        // Distortion falls back to getDefaultIntensity(), though create always stores 0
        // explicitly.
        val distortion = getFloat("distortion", args, default = getDefaultIntensity())
        // When no variability is given, it becomes 100 minus regularity, and regularity itself
        // defaults to 100. For example, regularity 30 gives variability 70, and with neither set
        // variability is 0. create stores regularity but never variability, so filters built by
        // create always take this path.
        val variability = getFloat("variability", args, default = 100 - getFloat("regularity", args, default = 100f))
        val intensity = getFloat("intensity", args, default = getDefaultIntensity())
        val perturbation = getFloat("perturbation", args, default = 0f)
        val lowResColorBleed = getFloat("lowres_color_bleed", args, default = 0f)

        // 21: float uniform, 10: int uniform
        program.add("u_RadiusVariability", 21, getFloat("radius_variability", args, default = 0f))
        program.add("u_Variability", 21, variability)
        program.add("u_Distortion", 21, distortion)
        program.add("u_Intensity", 21, intensity)
        program.add("u_Perturbation", 21, perturbation)
        program.add("u_LowResColorBleed", 21, lowResColorBleed)
        program.add("u_Seed", 21, getFloat("random_seed", args, default = getDefaultIntensity()))
        // count is the only integer uniform, read with getInt and a default of 1.
        program.add("u_Count", 10, getInt("count", args, default = 1))
    }


    override fun getProgramFileName(): String {
        return "glitch_iterated_cells";
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true;
    }

    override fun isIntensityBlendable(): Boolean {
        return true;
    }

    override fun copy(): Filter {
        val o = IteratedCellsGL()
        copyChildren(o)
        return o
    }

    override fun getName(): String {
        return "glitch_iterated_cells";
    }

    override fun getProgramUid(args: HashMap<String, Value?>): Long {
        return uid
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG : String = IteratedCellsGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter,
                   count : Int,
                   regularity : Float,
                   intensity : Float,
                   scale : Float,
                   perturbation : Float,
                   radiusVariability : Float,
                   balance : Float): Filter {
            // Delegates to the six-argument overload, then replaces the zero balance and
            // radius_variability that the five-argument overload stored.
            val f = create(source, count, regularity, intensity, scale, perturbation)
            f.setArg("balance", balance)
            f.setArg("radius_variability", radiusVariability)
            return f
        }

        @JvmStatic
        fun create(source: Filter,
                   count : Int,
                   regularity : Float,
                   intensity : Float,
                   scale : Float,
                   perturbation : Float): Filter {
            // Adds perturbation on top of the five-argument setup.
            val f = create(source, count, regularity, intensity, scale)
            f.setArg("perturbation", perturbation)
            f.setArg("count", count)
            return f
        }

        @JvmStatic
        fun create(source: Filter?,
                   count : Int,
                   regularity : Float,
                   intensity : Float,
                   scale : Float): Filter {
            val f = IteratedCellsGL()
            f.setArg("source", source)
            f.setArg("count", count)
            f.setArg("regularity", regularity)
            f.setArg("intensity", intensity)
            f.setArg("distortion", 0f)
            // The model origin starts at 0,0 with no rotation. Only the scale comes from the
            // caller.
            f.setArg("model_x", 0f)
            f.setArg("model_y", 0f)
            f.setArg("model_angle", 0f)
            f.setArg("model_scale", scale)
            f.setArg("balance", 0f)
            f.setArg("radius_variability", 0f)
            f.setArg("lowres_color_bleed", 0f)
            f.setArg("random_seed", 0f)
            // initLocusFields runs here, before the wider overloads add their extra arguments to
            // the returned filter.
            f.initLocusFields()
            return f
        }
    }
}
