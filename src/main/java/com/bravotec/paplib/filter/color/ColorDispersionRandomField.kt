/*
 * Sets up a color-dispersion shader driven by a seeded random field. Only intensity and the seed
 * go to the shader as uniforms. create fixes the model offset, angle and seed, and takes the
 * intensity and scale from the caller. Every instance shares one program uid, and copy duplicates
 * a filter through copyChildren.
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

class ColorDispersionRandomField : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = "color_dispersion_random_field"

    override fun getName(): String
        = "color_dispersion_random_field"

    override fun getProgramUid(args: HashMap<String, Value>): Long = ColorDispersionRandomField.uid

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
        // The seed is read as a float and passed straight through. A missing argument and the
        // value create sets both give 0.
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
    }

    override fun isIntensityBlendable(): Boolean = true;

    override fun copy(): Filter {
        val res = ColorDispersionRandomField()
        copyChildren(res)
        return res
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, intensity: Float, scale: Float): Filter {
            val res = ColorDispersionRandomField()
            res.setArg("source", source)
            res.setArg("intensity", intensity)
            // create places the model at x = 1000, y = 1000 with zero rotation. Only intensity and
            // scale come from the caller.
            res.setArg("model_x", 1000f)
            res.setArg("model_y", 1000f)
            res.setArg("model_angle", 0f)
            res.setArg("model_scale", scale)
            // create always starts with seed 0; another seed needs the argument to be set again on
            // the returned filter.
            res.setArg("random_seed", 0f)
            // Called last, after every argument above has been set.
            res.initLocusFields()
            return res
        }

        val TAG = ColorDispersionRandomField::class.java.toString()
        internal var uid = GLUtilities.generateUid()
    }
}
