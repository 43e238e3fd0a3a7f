/*
 * Builds the channel_mix_gl filter, which runs the per-pixel color_channelmix program with nine
 * float weights, one for each source and target channel pair, plus an integer mode flag. create
 * stores the nine weights, a mode string and constant model args. completeProgram reads them back,
 * scales each weight by 0.02, and turns the mode string into 0 or 1 for the shader.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class ChannelMixGL : ImagePerPixelTransformGL() {
  override fun getName(): String {
    return "channel_mix_gl"
  }

  override fun getProgramFileName(): String{
      return "color_channelmix"
    }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    return uid
  }

  override fun isIntensityBlendable(): Boolean {
    return true
  }

  @Throws(EvalException::class)
  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
    // Every weight falls back to 100, the cross-channel ones included, so an instance with no
    // weight args sends 2.0 for all nine.
    val red_to_red = getFloat("red_to_red", args, 100.0f)
    val red_to_green = getFloat("red_to_green", args, 100.0f)
    val red_to_blue = getFloat("red_to_blue", args, 100.0f)

    val green_to_red = getFloat("green_to_red", args, 100.0f)
    val green_to_green = getFloat("green_to_green", args, 100.0f)
    val green_to_blue = getFloat("green_to_blue", args, 100.0f)

    val blue_to_red = getFloat("blue_to_red", args, 100.0f)
    val blue_to_green = getFloat("blue_to_green", args, 100.0f)
    val blue_to_blue = getFloat("blue_to_blue", args, 100.0f)

    // Only the exact string UNBOUND yields false. NORMALIZED, an absent arg, or any other string,
    // such as a lowercase unbound, yields true.
    val mode = getString("mode", args, NORMALIZED) != UNBOUND

    program.add("u_Mode", GLFrameBufferWorker.INT1, if (mode) 1 else 0)

    // The 0.02 scale turns 100 into 2.0 and 50 into 1.0.
    program.add("u_Red_to_red", GLFrameBufferWorker.FLOAT1, red_to_red * 0.02f)
    program.add("u_Red_to_green", GLFrameBufferWorker.FLOAT1, red_to_green * 0.02f)
    program.add("u_Red_to_blue", GLFrameBufferWorker.FLOAT1, red_to_blue * 0.02f)

    program.add("u_Green_to_red", GLFrameBufferWorker.FLOAT1, green_to_red * 0.02f)
    program.add("u_Green_to_green", GLFrameBufferWorker.FLOAT1, green_to_green * 0.02f)
    program.add("u_Green_to_blue", GLFrameBufferWorker.FLOAT1, green_to_blue * 0.02f)

    program.add("u_Blue_to_red", GLFrameBufferWorker.FLOAT1, blue_to_red * 0.02f)
    program.add("u_Blue_to_green", GLFrameBufferWorker.FLOAT1, blue_to_green * 0.02f)
    program.add("u_Blue_to_blue", GLFrameBufferWorker.FLOAT1, blue_to_blue * 0.02f)
  }

  override fun copy(): Filter {
    val filter: Filter = ChannelMixGL()
    copyChildren(filter)
    return filter
  }

  companion object {

    /**
     * completeProgram compares the mode string against these values; only UNBOUND changes the
     * result.
     */
    @JvmStatic
    val UNBOUND = "UNBOUND"
    @JvmStatic
    val NORMALIZED = "NORMALIZED"

    internal var uid = GLUtilities.generateUid()
    internal var uid2 = GLUtilities.generateUid()

    val TAG = ChannelMixGL::class.java.toString()

    @JvmStatic
    fun create(source: Filter?,
               red_to_red: Float, green_to_red: Float, blue_to_red: Float,
               red_to_green: Float, green_to_green: Float, blue_to_green: Float,
               red_to_blue: Float, green_to_blue: Float, blue_to_blue: Float,
               mode: String): Filter {
      val b = ChannelMixGL()
      b.setArg("source", source)
      // The model args are wrapped in Constant, while the weights and mode below are passed as raw
      // values.
      b.setArg("model_scale", Constant(1.0f))
      b.setArg("model_x", Constant(0.0f))
      b.setArg("model_y", Constant(0.0f))
      // The parameters of create are ordered by target channel, so the first three all end in
      // _to_red. completeProgram reads the weights by source channel instead, so callers must
      // match arguments by position, not by the order of the reads.
      b.setArg("red_to_red", red_to_red)
      b.setArg("green_to_red", green_to_red)
      b.setArg("blue_to_red", blue_to_red)
      b.setArg("red_to_green", red_to_green)
      b.setArg("green_to_green", green_to_green)
      b.setArg("blue_to_green", blue_to_green)
      b.setArg("red_to_blue", red_to_blue)
      b.setArg("green_to_blue", green_to_blue)
      b.setArg("blue_to_blue", blue_to_blue)
      b.setArg("mode", mode)
      return b
    }
  }

}
