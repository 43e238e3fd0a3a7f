/*
 * Configures a GL rect-break filter that uploads a single color uniform and turns on both inverse
 * model transform flags. Translation and scale are passed as model_x, model_y and model_scale
 * arguments set by its factory. The factory pins model_angle at 0 and defaults the color to fully
 * transparent black.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext

import android.graphics.Color

import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class BreakRect : ImageGeomTransformGL() {

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // With no "color1" argument, the uniform gets Color.argb(0,0,0,0), which has all four
        // channels at zero.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.argb(0,0,0,0))))
    }

    override fun copy(): Filter {
        val ret = BreakRect()
        copyChildren(ret)
        return ret
    }

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun doInverseModelTransform() = true

    override fun getName() = "glitch_break_rect"

    override fun getProgramFileName() = "glitch_break_rect"

    override fun isIntensityBlendable() = true

    override fun mirrorTexture() = false

    override fun supplyInverseModelTransform() = true


    companion object {

        internal var uid = GLUtilities.generateUid()
        val TAG = BreakRect::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, scale: Float, tx: Float, ty: Float, color: Int = Color.argb(0, 0, 0, 0)): Filter? {
            val ret = BreakRect()
            ret.setArg("source", source)
            ret.setArg("color1", color)
            ret.setArg("model_x", tx)
            ret.setArg("model_y", ty)
            ret.setArg("model_scale", scale)
            ret.setArg("model_angle", 0f)
            ret.initLocusFields()
            return ret
        }
    }
}
