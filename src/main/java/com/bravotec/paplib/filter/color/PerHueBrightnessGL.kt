/*
 * Configures a per-pixel GL filter by passing five float uniforms: hue, hardness, tolerance, and
 * input and output brightness. Each uniform gets 0 when its argument is absent. create stores its
 * parameters under the same keys that completeProgram reads, so a renamed key has to change in
 * both places.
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

class PerHueBrightnessGL : ImagePerPixelTransformGL() {

  override fun getProgramFileName(): String {
    return "color_per_hue_brightness"
  }

  override fun isIntensityBlendable() = true

  override fun copy(): Filter {
    val copy = PerHueBrightnessGL ()
    copyChildren(copy)
    return copy
  }

  override fun getName(): String {
    return "per_hue_brightness_gl"
  }

  /**
   * One uid is shared by all instances and does not depend on the arguments.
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
    // "brightness" carries the input value and "brightness2" the output value, matching create's
    // brightnessIn and brightnessOut.
    program.add("u_BrightnessIn", GLFrameBufferWorker.FLOAT1, getFloat("brightness", args, 0f))
    program.add("u_BrightnessOut", GLFrameBufferWorker.FLOAT1, getFloat("brightness2", args, 0f))
  }

  companion object {
    val TAG : String = PerHueBrightnessGL::class.java.toString()
    internal var uid = GLUtilities.generateUid();

    @JvmStatic
    fun create(source: Filter?, hue: Float, brightnessIn: Float, brightnessOut: Float, tolerance: Float, hardness: Float) : Filter {
      val hueBrightness = PerHueBrightnessGL()
      hueBrightness.setArg("source", source)
      hueBrightness.setArg("hue", hue)
      hueBrightness.setArg("brightness", brightnessIn)
      hueBrightness.setArg("brightness2", brightnessOut)
      hueBrightness.setArg("hardness", hardness)
      // Arguments are keyed by name, so setting hardness before tolerance has no effect on the
      // result even though create lists tolerance first.
      hueBrightness.setArg("tolerance", tolerance)
      return hueBrightness
    }

  }
}
