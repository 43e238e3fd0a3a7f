/*
 * Configures a per-pixel GL filter by passing five float uniforms: hue, hardness, tolerance, and
 * input and output saturation. Each uniform gets 0 when its argument is absent. create stores its
 * parameters under the keys that completeProgram reads, so the two have to stay in step.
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

class PerHueSaturationGL : ImagePerPixelTransformGL() {

  override fun getProgramFileName(): String {
    return "color_per_hue_saturation"
  }

  override fun isIntensityBlendable() = true

  override fun copy(): Filter {
    val copy = PerHueSaturationGL ()
    copyChildren(copy)
    return copy
  }

  override fun getName(): String {
    return "per_hue_saturation_gl"
  }

  /**
   * One uid is shared by all instances, whatever the arguments.
   */
  override fun getProgramUid(args : HashMap<String, Value>): Long {
    return uid
  }
  @Throws(EvalException::class)
  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                               args: HashMap<String, Value>,
                               outWidth: Float,
                               outHeight: Float,
                               evalContext: EvalContext) {
    program.add("u_Hue", GLFrameBufferWorker.FLOAT1, getFloat("hue", args, 0f))
    program.add("u_Hardness", GLFrameBufferWorker.FLOAT1, getFloat("hardness", args, 0f))
    program.add("u_Tolerance", GLFrameBufferWorker.FLOAT1, getFloat("tolerance", args, 0f))
    // "saturation" carries the input value and "saturation2" the output value, matching create's
    // saturationIn and saturationOut.
    program.add("u_SaturationIn", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 0f))
    program.add("u_SaturationOut", GLFrameBufferWorker.FLOAT1, getFloat("saturation2", args, 0f))
  }

  companion object {
    val TAG : String = PerHueSaturationGL::class.java.toString()
    internal var uid = GLUtilities.generateUid();

    @JvmStatic
    fun create(source: Filter?, hue: Float, saturationIn: Float, saturationOut: Float, tolerance: Float, hardness: Float) : Filter {
      val hueSat = PerHueSaturationGL()
      hueSat.setArg("source", source)
      hueSat.setArg("hue", hue)
      hueSat.setArg("saturation", saturationIn)
      hueSat.setArg("saturation2", saturationOut)
      hueSat.setArg("hardness", hardness)
      // Arguments are keyed by name, so their order here does not have to match create's parameter
      // order.
      hueSat.setArg("tolerance", tolerance)
      return hueSat
    }

  }
}
