/*
 * Builds the caustics_gl filter, which runs the light_caustics program as a geometric transform
 * with float, color and integer uniforms. create sets every arg that completeProgram reads. The
 * fallback values there therefore take effect only for an instance whose args were set some other
 * way, and several of them differ from what create stores.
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

class CausticsGL : ImageGeomTransformGL() {

  override fun getName(): String {
    return "caustics_gl"
  }

  override fun getProgramFileName(): String
    {
      return "light_caustics"
    }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    return uid
  }

  override fun isIntensityBlendable(): Boolean {
    return true
  }

  @Throws(EvalException::class)
  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
    // The intensity fallback comes from getDefaultIntensity rather than from a literal.
    program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, getDefaultIntensity()))
    program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
    // The fallback here is 30, while create stores 0.
    program.add("u_Dispersion", GLFrameBufferWorker.FLOAT1, getFloat("dispersion", args, 30f))
    // The fallback here is 10, while create stores 80.
    program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, getFloat("regularity", args, 10.0f))
    program.add("u_Vignetting", GLFrameBufferWorker.FLOAT1, getFloat("vignetting", args, 0f))
    // 0xffffffff is opaque white, stored as -1 after toInt; create sets the same value.
    program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, 0xffffffff.toInt())))

    // count is read with getInt, unlike the float args. It is sent as INT1, not FLOAT1, so it must
    // stay an Int.
    program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
  }

  override fun copy(): Filter {
    val filter: Filter = CausticsGL()
    copyChildren(filter)
    return filter
  }

  companion object {

    internal var uid = GLUtilities.generateUid()

    val TAG = CausticsGL::class.java.toString()

    @JvmStatic
    fun create(source: Filter?,
               intensity: Float, scale: Float): Filter {
      val b = CausticsGL()
      b.setArg("source", source)
      b.setArg("intensity", intensity)
      b.setArg("model_x", 0f)
      b.setArg("model_y", 0f)
      b.setArg("model_scale", scale)
      // The model starts at the origin, unrotated, and is sized only by the scale parameter.
      b.setArg("model_angle", 0f)

      // The seed is fixed at 0, so every filter made by create gets seed 0 unless the arg is
      // changed later.
      b.setArg("random_seed", 0f)
      b.setArg("regularity", 80f)
      b.setArg("dispersion", 0f)
      b.setArg("vignetting", 0f)
      b.setArg("color1", 0xFFFFFFFF.toInt())
      b.setArg("count", 1)

      return b
    }
  }
}
