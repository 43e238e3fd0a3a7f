/*
 * Builds the ink_gl filter, which renders through the per-pixel GL program color_bw_ink using two
 * float uniforms taken from its args. create stores source, balance and hardness as args.
 * completeProgram reads balance and hardness back and adds them to the program. copy makes a new
 * instance and hands it to copyChildren.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class BWInkGL : ImagePerPixelTransformGL() {
  override fun getName(): String {
    return "ink_gl"
  }

  override fun getProgramFileName(): String
    {
      return "color_bw_ink"
    }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    // Ignores args and returns the shared companion uid, so every instance reports the same
    // program id.
    return uid
  }

  override fun isIntensityBlendable(): Boolean {
    return true
  }

  @Throws(EvalException::class)
  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
    // Defaults apply only when an arg is absent: hardness 100, balance 0.
    program.add("u_Hardness", GLFrameBufferWorker.FLOAT1, getFloat("hardness", args, 100f))
    program.add("u_Balance", GLFrameBufferWorker.FLOAT1, getFloat("balance", args, 0f))
  }

  override fun copy(): Filter {
    val filter: Filter = BWInkGL()
    copyChildren(filter)
    return filter
  }

  companion object {

    /**
     * Generated once, when the companion object is first initialized.
     */
    internal var uid = GLUtilities.generateUid()

    val TAG = RGBFilterDesaturationGL::class.java.toString()

    @JvmStatic
    fun create(source: Filter?,
               balance:Float, hardness: Float): Filter {
      val b = BWInkGL()
      b.setArg("source", source)
      b.setArg("balance", balance)
      b.setArg("hardness", hardness)
      return b
    }
  }
}
