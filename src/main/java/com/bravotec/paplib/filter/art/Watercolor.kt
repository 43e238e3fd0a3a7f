/*
 * Feeds the "art_watercolor1" GL program with an intensity uniform and a balance uniform on top of
 * ImageGeomTransformGL. The filter always turns on the inverse model transform and allows
 * intensity blending. create stores only source, intensity and balance, and sets no transform
 * arguments.
 */
package com.bravotec.paplib.filter.art

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class Watercolor : ImageGeomTransformGL() {

    /**
     * Fixed at true for every instance, whatever its arguments.
     */
    override fun doInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable(): Boolean
        = true

    override fun copy(): Filter {
        val result = Watercolor()
        copyChildren(result)
        return result
    }

    override fun getProgramFileName(): String = "art_watercolor1"

    /**
     * Every instance shares the one companion uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String = "art_watercolor"

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        // Intensity falls back to 0 when it is absent.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))

        val balance = getFloat("balance", args, 0f)
        // The balance is squared and then scaled by 0.01: 10 gives 1, 50 gives 25 and 100 gives
        // 100. An input of −50 also gives 25, because squaring loses the sign.
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, balance * balance * 0.01f)
    }

    companion object {

        internal var uid = GLUtilities.generateUid()

        val TAG = Watercolor::class.java.toString()

        @JvmStatic fun create(source: Filter?, intensity: Float, balance: Float): Filter {
            val result = Watercolor()
            result.setArg("source", source)
            result.setArg("intensity", intensity)
            result.setArg("balance", balance)
            return result
        }
    }

}
