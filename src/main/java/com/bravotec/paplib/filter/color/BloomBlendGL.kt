/*
 * Builds the bloom_blend_gl filter, which runs the combine_blend_bloom program as a geometric
 * transform with four float uniforms and an optional second texture. create sets both sources and
 * intensity, and sets normalize, gamma, hardness and model_angle to zero. completeProgram reads
 * these back. When source2 yields a bitmap, it binds that bitmap as texture 1 with a transform
 * fitted to the output aspect.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class BloomBlendGL : ImageGeomTransformGL() {
  override fun getName(): String {
    return "bloom_blend_gl"
  }

  override fun getProgramFileName(): String {
      return "combine_blend_bloom"
    }

  override fun isIntensityBlendable(): Boolean {
    return true
  }

  override fun doInverseModelTransform(): Boolean {
    return true
  }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    return uid
  }

  @Throws(EvalException::class)
  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
    program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
    program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, getFloat("gamma", args, 0f))
    // The hardness arg feeds the u_Range uniform, so the arg name and the uniform name differ
    // here.
    program.add("u_Range", GLFrameBufferWorker.FLOAT1, getFloat("hardness", args, 0f))
    program.add("u_Normalize", GLFrameBufferWorker.FLOAT1, getFloat("normalize", args, 0f))

    val bitmap = getBitmap("source2", args, null)
    // When there is no second bitmap, no texture 1 is added, but the four uniforms above are still
    // set.
    if (null != bitmap) {

      // This is float division because width is converted first. An 800x400 bitmap gives 2.0, and
      // a 1000x1000 output gives canvasAspect 1.0. A zero height gives Infinity instead of
      // throwing.
      val bitmapAspect = bitmap.width.toFloat() / bitmap.height
      val canvasAspect = outWidth / outHeight

      val matrix4 = ImageTransformGL.getFitTransform(bitmapAspect, canvasAspect, 0f, 0f, 1f, 0f)

      program.addTexture(1, bitmap, matrix4.array)
    }
  }

  override fun copy(): Filter {
    val filter: Filter = BloomBlendGL()
    copyChildren(filter)
    return filter
  }

  companion object {

    internal var uid = GLUtilities.generateUid()

    val TAG = BloomBlendGL::class.java.toString()

    @JvmStatic
    fun create(source: Filter?, source2: Filter?, intensity: Float): Filter {
      val b = BloomBlendGL()
      b.setArg("source", source)
      b.setArg("source2", source2)
      b.setArg("intensity", intensity)
      b.setArg("normalize", 0f)
      b.setArg("gamma", 0f)
      b.setArg("hardness", 0f)
      b.setArg("model_angle", 0f)
      return b
    }
  }
}
