/*
 * Configures a per-pixel GL filter with a single float uniform, u_Count, taken from the "count"
 * argument. create sets only the source and count. Intensity handling is left to the base class,
 * because isIntensityBlendable returns true.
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

class PosterizeByRGBLevelsGL : ImagePerPixelTransformGL () {
  override fun getProgramFileName(): String {
    return "color_posterize_rgb"
  }

  override fun isIntensityBlendable() = true

  override fun copy(): Filter {
    val copy = PosterizeByRGBLevelsGL ()
    copyChildren(copy)
    return copy
  }

  override fun getName(): String {
    return "posterize_rgb_level_gl"
  }


  /**
   * Returns one uid for every instance, generated when the companion initializes.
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
    // Without a count argument, the uniform receives 0.
    program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 0f))
  }

  companion object {
    val TAG : String = RGBFilterDesaturationGL::class.java.toString()
    internal var uid = GLUtilities.generateUid();

    @JvmStatic
    fun create(source: Filter?, count: Float) : Filter {
      val posterizeGL= PosterizeByRGBLevelsGL()
      posterizeGL.setArg("source", source)
      posterizeGL.setArg("count", count)
      return posterizeGL
    }

  }
}
