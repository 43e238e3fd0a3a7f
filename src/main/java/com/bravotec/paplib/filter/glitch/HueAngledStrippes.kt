/*
 * Builds a geometry-transform GL filter that runs the glitch_hue_angled_strippes shader with
 * intensity and phase uniforms. create stores arguments by name with setArg, and at render time
 * completeProgram reads them back by the same names into uniforms. A key renamed in one place must
 * be renamed in both. Every instance reports one class-wide program uid.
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

class HueAngledStrippes : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {

        // Phase is read with a default of 0, the same value create stores, so a filter with no
        // phase argument renders like one built by create.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 0f))
    }


    override fun getProgramFileName(): String {
        return "glitch_hue_angled_strippes";
    }

    override fun doInverseModelTransform(): Boolean {
        return true;
    }

    override fun isIntensityBlendable(): Boolean {
        return true;
    }

    override fun copy(): Filter {
        val o = HueAngledStrippes()
        copyChildren(o)
        return o
    }

    override fun getName(): String {
        return "glitch_hue_angled_strippes";
    }

    /**
     * Ignores args and returns the shared companion uid, so every instance maps to the same
     * program id whatever its argument values.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG : String = HueAngledStrippes::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity : Float, scale : Float): Filter {
            val f = HueAngledStrippes()
            f.setArg("source", source)
            f.setArg("intensity", intensity)
            f.setArg("phase", 0f)
            f.setArg("model_x", 0.5f);
            f.setArg("model_y", 0.5f);
            // The caller's scale is the only model argument not fixed here: model_x and model_y
            // start at 0.5 and the angle at 0.
            f.setArg("model_scale", scale);
            f.setArg("model_angle", 0f);
            f.initLocusFields()
            return f
        }
    }
}
