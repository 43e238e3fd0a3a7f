/*
 * Configures a geometry-transform GL filter that passes two float uniforms, u_Intensity and
 * u_Range, to its program. The factory sets only the source and "hardness", so intensity falls
 * back to the 100 given to getFloat. Hardness falls back to 0 when it is absent.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class PerBrightnessDarkenGL : ImageGeomTransformGL() {

  override fun getProgramFileName(): String {
    return "color_darken_per_brightness"
  }

  override fun isIntensityBlendable() = true

  override fun copy(): Filter {
    val copy = PerBrightnessDarkenGL ()
    copyChildren(copy)
    return copy
  }

  override fun getName(): String {
    return "per_brightness_darken_gl"
  }

  /**
   * Every instance and argument set gets the same uid, which the companion generates once.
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
    program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 100f))
    // The "hardness" argument feeds u_Range, and create stores its range parameter under that key,
    // so the names differ at each layer.
    program.add("u_Range", GLFrameBufferWorker.FLOAT1, getFloat("hardness", args, 0f))
  }

  companion object {
    val TAG : String = PerBrightnessDarkenGL::class.java.toString()
    internal var uid = GLUtilities.generateUid();

    @JvmStatic
    fun create(source: Filter?, range: Float) : Filter {
      val darken = PerBrightnessDarkenGL()
      darken.setArg("source", source)
      darken.setArg("hardness", range)
      return darken
    }

  }
}
