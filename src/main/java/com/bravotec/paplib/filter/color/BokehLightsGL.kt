/*
 * Builds the bokeh_lights_gl filter, which runs the light_bokeh program as a geometric transform
 * fed by intensity, radius, count, variability and color args. create fixes radius_variability at
 * 50 and color_variability at 0, and places the model at the origin with the caller's scale.
 * completeProgram turns the args into float and color uniforms, and falls back to its own defaults
 * for any arg that is absent.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class BokehLightsGL : ImageGeomTransformGL() {
  override fun getName(): String {
    return "bokeh_lights_gl"
  }

  override fun getProgramFileName(): String{
      return "light_bokeh"
    }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    return uid
  }

  override fun doInverseModelTransform(): Boolean {
    return true
  }

  override fun isIntensityBlendable(): Boolean {
    return true
  }

  @Throws(EvalException::class)
  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
    program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 100.0f))
    program.add("u_Radius", GLFrameBufferWorker.FLOAT1, getFloat("radius", args, 100.0f))
    program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, getFloat("radius_variability", args, 100.0f))
    // The shader gets variability, the inverse of the regularity arg: regularity 80 sends 20, and
    // the default 100 sends 0.
    program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100.0f - getFloat("regularity", args, 100.0f))
    program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 6.0f))

    // The default 0xffffffff is opaque white; toInt turns it into -1 without changing its bits.
    program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, 0xffffffff.toInt())))
    // The value is scaled by 1.8, so color_variability 50 reaches the shader as 90.
    program.add("u_ColorVariability", GLFrameBufferWorker.FLOAT1, getFloat("color_variability", args, 0.0f) * 1.8f)
  }

  override fun copy(): Filter {
    val filter: Filter = BokehLightsGL()
    copyChildren(filter)
    return filter
  }

  companion object {

    internal var uid = GLUtilities.generateUid()

    val TAG = BokehLightsGL::class.java.toString()

    @JvmStatic
    fun create(source: Filter?,
               radius: Float, count: Float, color: Int, intensity: Float, regularity: Float, scale: Float): Filter {
      val b = BokehLightsGL()
      b.setArg("source", source)
      b.setArg("intensity", intensity)
      b.setArg("count", count)
      b.setArg("radius", radius)
      b.setArg("radius_variability", 50.0f)
      b.setArg("regularity", regularity)
      b.setArg("color1", color)
      b.setArg("color_variability", 0.0f)

      b.setArg("model_x", 0.0f)
      b.setArg("model_y", 0.0f)
      // The scale parameter of create sets only model_scale; x, y and angle stay at zero.
      b.setArg("model_scale", scale)
      b.setArg("model_angle", 0.0f)

      return b
    }
  }
}
