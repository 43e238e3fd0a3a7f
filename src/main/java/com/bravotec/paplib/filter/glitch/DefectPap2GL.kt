/*
 * Sets up the glitch_defect_pap2 GL filter. create gives a source with mode 0, intensity 50 and an
 * identity model placement: offset 0, scale 1, angle 0. completeProgram passes only mode and
 * intensity to the shader, as u_Mode and u_Intensity. It does not read the model arguments itself.
 * getProgramUid gives the same companion uid whatever the arguments.
 */
package com.bravotec.paplib.filter.glitch

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 * Printing defect: the model grid cuts the picture into bands whose shifts come from the decimal
 * digits of mode (one digit per band, repeating), so the same mode always gives the same defect.
 */
class DefectPap2GL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = DefectPap2GL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?): Filter {
            return DefectPap2GL().apply {
                setArg("source", source)
                setArg("mode", 0)
                setArg("intensity", 50.0f)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_scale", 1.0f)
                setArg("model_angle", 0.0f)
            }
        }
    }

    override fun getName() = "defect_pap2_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "glitch_defect_pap2"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // mode is read with getInt and then converted, so the shader always receives a
        // whole-number float, such as 3.0 for mode 3.
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, getInt("mode", args, 0).toFloat())
        // Intensity is passed unscaled: the default of 50 reaches u_Intensity as 50.0.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 50.0f))
    }

    override fun copy(): Filter {
        // The copy starts bare, and copyChildren is handed it to fill in.
        val n = DefectPap2GL()
        copyChildren(n)
        return n
    }
}
