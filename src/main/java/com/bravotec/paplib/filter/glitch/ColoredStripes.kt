/*
 * Sets up a stripe shader pass over a source filter. completeProgram uploads a color, a
 * variability derived from regularity, a color variability and a random seed. The create factory
 * writes those same argument keys along with the model translation, scale and a zero angle, then
 * calls initLocusFields. The class returns true from both supplyInverseModelTransform and
 * doInverseModelTransform. A single companion uid serves every instance through getProgramUid.
 */
package com.bravotec.paplib.filter.glitch

import android.graphics.Color
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class ColoredStripes : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // A missing color1 falls back to Color.argb(0, 0, 0, 0), a fully transparent color, before
        // colorToFloat4 turns it into four floats.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, Filter.getInt("color1", args, Color.argb(0, 0, 0, 0)).colorToFloat4())
        // Regularity is inverted into variability. The factory's regularity of 0 sends 100, while
        // an absent key defaults to 100 and sends 0.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100f - Filter.getFloat("regularity", args, 100f))
        program.add("u_ColorVariability", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_variability", args, 100f))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0f))
    }

    override fun getProgramFileName() = "glitch_colored_stripes"

    override fun copy(): Filter {
        val r = ColoredStripes()
        copyChildren(r)
        return r
    }

    override fun getName() = "glitch_colored_stripes"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun supplyInverseModelTransform() = true

    override fun doInverseModelTransform() = true

    override fun isIntensityBlendable() = true

    override fun mirrorTexture() = false

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = ColoredStripes::class.java.toString()
        @JvmStatic
        fun create(source : Filter, scale: Float, tx: Float, ty: Float, color: Int = Color.argb(0,0,0,0)) : Filter {
            val strip = ColoredStripes()
            strip.setArg("source", source)
            strip.setArg("color1", color)
            strip.setArg("model_x", tx) // model translation x
            strip.setArg("model_y", ty)
            strip.setArg("model_scale", scale)
            strip.setArg("model_angle", 0f)
            strip.setArg("random_seed", 0f)
            // The factory sets regularity and color_variability to 0. That differs from the 100
            // that completeProgram would use for each if the key were absent.
            strip.setArg("regularity", 0f)
            strip.setArg("color_variability", 0f)
            strip.initLocusFields()
            return strip
        }
    }
}
