/*
 * Blurs a bitmap on the GPU with shaders that are run through GLFrameBufferWorker. eval turns the
 * "radius", "blur" or "intensity" argument into a pixel radius that grows with image size, then
 * calls resizeAndBlur. For a small radius, resizeAndBlur runs one vertical shader pass and then
 * one horizontal pass. For a large radius, it blurs at full size, shrinks the image and blurs
 * again, scales up to the output size and finishes with a last blur for the remainder. Every pass
 * builds a program with prepareProgram, runs it with runProgram3 in tiles, and goes through
 * checkResult before its output is used.
 */
package com.bravotec.paplib.filter.blur

import android.graphics.Bitmap

import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.engine.TaskCanceledException
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.Bitmaps
import com.bravotec.util.Chrono
import com.bravotec.util.Crash
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.Log

import java.util.HashMap

class GaussianBlurTwoPass3 : ImageTransformGL() {
  companion object {
    val TAG: String = GaussianBlurTwoPass3::class.java.toString()

    /**
     * Each of the three program variants (vertical, horizontal, single pass) gets its own uid,
     * which is assigned to the program that runs that shader.
     */
    internal var uidH: Long = GLUtilities.generateUid()
    internal var uidV: Long = GLUtilities.generateUid()
    internal var uid2: Long = GLUtilities.generateUid()

    @JvmStatic
    fun create(source: Filter, blur: Float): Filter {
      val splitFilter = GaussianBlurTwoPass3()
      splitFilter.setArg("source", source)
      splitFilter.setArg("intensity", blur)
      splitFilter.setArg("blur", blur)
      return splitFilter
    }

    @JvmStatic
    fun createWithRadius(source: Filter, radius: Float): Filter {
      val splitFilter = GaussianBlurTwoPass3()
      splitFilter.setArg("source", source)
      splitFilter.setArg("radius", radius)
      return splitFilter
    }

    @JvmStatic
    fun createWithIntensity(source: Filter, intensity: Float): Filter {
      val splitFilter = GaussianBlurTwoPass3()
      splitFilter.setArg("source", source)
      splitFilter.setArg("intensity", intensity)
      return splitFilter
    }
  }

  override fun getName(): String = "quasi_gaussian_blur_2pass3"

  override fun copy(): Filter {
    val copy = GaussianBlurTwoPass3()
    copyChildren(copy)
    return copy
  }

  override var LOG = false

  override fun getProgramFileName(): String = "blur_quasi_gaussian2"

  override fun isIntensityBlendable(): Boolean = false
  override fun isBlendable(): Boolean = true

  fun getTileSize(): Int = 512

  /**
   * This overload takes a GL texture id, such as the TEXTURE-mode output of an earlier pass, so
   * the image stays on the GPU between passes. addInMemTextureWithDeleteAfterUse binds that
   * texture to unit 0, and by its name the texture is deleted once the program has used it.
   */
  fun prepareProgram(evalContext: EvalContext, prog: String, uid: Long, textureId: Int, intensity: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int): GLFrameBufferWorker.DefaultProgram {
    val program = GLFrameBufferWorker.DefaultProgram {
      getProgramStringFromFile(evalContext, prog)
    }
    program.uid = uid
    program.add("u_outDim", GLFrameBufferWorker.FLOAT2, floatArrayOf(outWidth.toFloat(), outHeight.toFloat()))
    val stdTransform = ImageTransformGL.getTransform(0f, 0f, 1f, 0f)
    program.add("u_ViewTransform", GLFrameBufferWorker.MATRIX3, stdTransform.array)
    val inAspect = inWidth.toFloat() / inHeight.toFloat()
    val outAspect = outWidth.toFloat() / outHeight.toFloat()
    // The fit transform maps the input aspect ratio onto the output aspect ratio. Both are equal
    // when the input and output sizes match, which is how every caller in this class uses it.
    val inTransform = ImageTransformGL.getFitTransform(inAspect, outAspect, 0f, 0f, 1f, 0f)
    program.addInMemTextureWithDeleteAfterUse(0, textureId, inTransform.array, outWidth, outHeight)
    program.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, outAspect)
    program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
    return program
  }

  /**
   * This overload takes a Bitmap instead of a texture id. A null bitmap leaves texture unit 0
   * unbound rather than failing.
   */
  fun prepareProgram(evalContext: EvalContext, prog: String, uid: Long, current: Bitmap?, intensity: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int): GLFrameBufferWorker.DefaultProgram {
    val program = GLFrameBufferWorker.DefaultProgram {
      getProgramStringFromFile(evalContext, prog)
    }
    program.uid = uid
    program.add("u_outDim", GLFrameBufferWorker.FLOAT2, floatArrayOf(outWidth.toFloat(), outHeight.toFloat()))
    val stdTransform = ImageTransformGL.getTransform(0f, 0f, 1f, 0f)
    program.add("u_ViewTransform", GLFrameBufferWorker.MATRIX3, stdTransform.array)
    val inAspect = inWidth.toFloat() / inHeight.toFloat()
    val outAspect = outWidth.toFloat() / outHeight.toFloat()
    val inTransform = ImageTransformGL.getFitTransform(inAspect, outAspect, 0f, 0f, 1f, 0f)
    if (current != null) {
      program.addTexture(0, current, inTransform.array)
    }
    program.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, outAspect)
    program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
    return program
  }

  /**
   * A cancellation is rethrown without being logged. Any other throwable is logged first; an
   * EvalException is rethrown as it is, and anything else is replaced by a new EvalException that
   * carries no cause.
   */
  private fun checkResult(result: GLFrameBufferWorker.Result) {
    if (result.throwable != null) {
      if (result.throwable is TaskCanceledException) {
        throw result.throwable!!
      } else {
        Crash.logException(result.throwable!!)
        if (result.throwable is EvalException) {
          throw result.throwable!!
        }
        throw EvalException()
      }
    }
  }

  /**
   * Applies the vertical pass and then the horizontal pass using the raw intensity with no radius
   * scaling. Both passes produce bitmaps.
   */
  private fun blur(evalContext: EvalContext, current: Bitmap, intensity: Float,
                   inWidth: Int, inHeight: Int,
                   outWidth: Int, outHeight: Int,
                   tileSize: Int): Bitmap {
    var program = prepareProgram(evalContext, "blur_quasi_gaussian_v", uidV, current, intensity, inWidth, inHeight, outWidth, outHeight)
    var result = GLFrameBufferWorker.runProgram3(evalContext.task, this.hashCode().toString(), program, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)!!
    checkResult(result)
    program = prepareProgram(evalContext, "blur_quasi_gaussian_h", uidH, result.bitmap, intensity, inWidth, inHeight, outWidth, outHeight)
    result = GLFrameBufferWorker.runProgram3(evalContext.task, this.hashCode().toString(), program, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)!!
    checkResult(result)
    return result.bitmap!!
  }

  private fun blurOnePassRadius(evalContext: EvalContext, current: Bitmap, radius: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap {
    // The shader value is scaled by the input height. For example, radius 10 with inHeight 800
    // gives 400*10/800 = 5.
    val program = prepareProgram(evalContext, "blur_quasi_gaussian", uid2, current, 400 * radius/inHeight, inWidth, inHeight, outWidth, outHeight)
    val result = GLFrameBufferWorker.runProgram3(evalContext.task, this.hashCode().toString(), program, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)!!
    checkResult(result)
    return result.bitmap!!
  }

  private fun blurRadius(evalContext: EvalContext, current: Bitmap, radius: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap {
    val tweakedRadius = 400 * radius/inHeight
    var program = prepareProgram(evalContext, "blur_quasi_gaussian_v", uidV, current, tweakedRadius, inWidth, inHeight, outWidth, outHeight)
    // The first pass runs in TEXTURE mode, so its output is handed to the horizontal pass as a
    // texture id and is not read back into a bitmap. Only the final pass returns a Bitmap.
    var result = GLFrameBufferWorker.runProgram3(evalContext.task, this.hashCode().toString(), program, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.TEXTURE)!!
    checkResult(result)
    program = prepareProgram(evalContext, "blur_quasi_gaussian_h", uidH, result.texId!!, tweakedRadius, inWidth, inHeight, outWidth, outHeight)
    result = GLFrameBufferWorker.runProgram3(evalContext.task, this.hashCode().toString(), program, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)!!
    checkResult(result)
    return result.bitmap!!
  }

  /**
   * Same two passes as blurRadius, but the intermediate result is read back as a bitmap between
   * them.
   */
  private fun blurRadiusAllBitmap(evalContext: EvalContext, current: Bitmap, radius: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap {
    val tweakedRadius = 400 * radius/inHeight
    var program = prepareProgram(evalContext, "blur_quasi_gaussian_v", uidV, current, tweakedRadius, inWidth, inHeight, outWidth, outHeight)
    var result = GLFrameBufferWorker.runProgram3(evalContext.task, this.hashCode().toString(), program, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)!!
    checkResult(result)
    program = prepareProgram(evalContext, "blur_quasi_gaussian_h", uidH, result.bitmap, tweakedRadius, inWidth, inHeight, outWidth, outHeight)
    result = GLFrameBufferWorker.runProgram3(evalContext.task, this.hashCode().toString(), program, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)!!
    checkResult(result)
    return result.bitmap!!
  }

  fun resizeAndBlur(evalContext: EvalContext,
                    source: Bitmap,
                    radius: Float,
                    inWidth: Int, inHeight: Int,
                    outWidth: Int, outHeight: Int,
                    tileSize: Int): Bitmap {
    // Below 40 pixels, a single vertical and horizontal pair at output size is enough.
    if (radius < 40) {
      Log.d(TAG, "@@@@@@@@@@@@@@ blur at radius=$radius in one (x2) pass")
      return blurRadius(evalContext, source, radius, inWidth, inHeight, outWidth, outHeight, tileSize)
    }
    // Large radius: blur at full size, blur again at reduced size, scale to output, then a final blur
    Log.d(TAG, "@@@@@@@@@@@@@@ blur at radius=$radius in 3 (x2) passes")
    val radius2 = radius - 6
    // Worked example: radius 106 gives radius2 = 100, passes = max(2, ceil(4)) = 4, and radius3 =
    // min(25, 4) = 4. passes is also the downscale factor, so the image shrinks to a quarter of
    // its width and height.
    val passes = Math.max(2.0, Math.ceil((radius2 / 25).toDouble())).toInt()
    val radius3 = Math.min(25, passes).toFloat()
    val pass1 = blurRadius(evalContext, source, radius3, inWidth, inHeight, inWidth, inHeight, tileSize)

    val smallerWidth = Math.round(pass1.width.toFloat()/passes)
    val smallerHeight = Math.round(pass1.height.toFloat()/passes)
    // Continuing the example: round((100-4)/4) gives radius1 = 24, which is applied to the bitmap
    // that is 4 times smaller.
    val radius1 = Math.round((radius2 - radius3)/passes).toFloat()
    val pass2Bitmap = Bitmaps.scale(pass1, smallerWidth, smallerHeight)
    // A radius1 below 1 skips the blur at reduced size and passes the scaled bitmap straight
    // through.
    val pass2 = if (radius1 >= 1) blurRadius(evalContext, pass2Bitmap, Math.min(25f, radius1), smallerWidth, smallerHeight, smallerWidth, smallerHeight, tileSize) else pass2Bitmap
    val pass3 = Bitmaps.scale(pass2, outWidth, outHeight)

    // This is the part of the requested radius not yet covered. In the example, 106 - 4 - 24*4
    // gives radius0 = 6, applied at output size.
    val radius0 = Math.round(radius - radius3 - radius1*passes).toFloat()
    if (radius0 >= 1) {
      return blurRadius(evalContext, pass3, Math.min(25f, radius0), outWidth, outHeight, outWidth, outHeight, tileSize)
    } else return pass3
  }

  /**
   * A null source throws. A radius argument of exactly 0 returns the source unchanged, before GL
   * is started.
   */
  override fun eval(task: Task?, source: Bitmap?, sx: Float, sy: Float, args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext): Bitmap? {
    if (source == null) {
      throw EvalException()
    }

    val timeSinceLastUserInput = System.currentTimeMillis() - FluidSelector.timeOfLastValueChange
    // Within 2000 ms of the last FluidSelector value change, tiles are halved to 256; otherwise
    // they are 512.
    val tileSize = if (timeSinceLastUserInput <= 2000) getTileSize() / 2 else getTileSize()

    val intensity = getFloat("intensity", args, 0f)
    val blur = getFloat("blur", args, intensity)
    val radiusArg = getFloat("radius", args, blur)
    if (radiusArg == 0f) {
      return source
    }
    if (LOG) Log.d(TAG, "GLTIME --------------------------------")
    val chrono = if (LOG) Chrono("MultipassBlur") else null
    if (LOG) chrono?.setPrefix("GLTIME ")
    GLFrameBufferWorker.start(evalContext.context)

    val width = source.width
    val height = source.height
    // Maps the user value onto a curve: 8 gives 5 + 6 = 11, and 16 gives 12.5 + 4.5 = 17. Values
    // above 20, as well as negative values, pass through unchanged.
    val intensity2 = if (radiusArg > 0 && radiusArg <= 10) 5 + radiusArg * 0.75f else if (radiusArg > 10 && radiusArg <= 20) 10 + 2.5f + (radiusArg-10) * 0.75f else radiusArg
    // (width + height)/4 is integer division. For a 1000x1000 source and intensity2 = 11, this
    // gives 500*121*0.0001 = 6.05, which takes the two-pass path.
    val radius = (width + height)/4 * intensity2 * intensity2 * 0.0001f
    Log.d(TAG, "@@@@@@@@@@@@@@ blur at intensity=$radiusArg width= $width => radius=$radius")
    // The input and output sizes are both the source size, so the blurred result keeps the source
    // dimensions.
    val bitmap = resizeAndBlur(evalContext, source, radius, width, height, width, height, tileSize)

    if (LOG) {
      chrono?.stop()
      chrono?.logAll(TAG)
    }
    return bitmap ?: throw EvalException()
  }

  /**
   * Only the vertical shader's uid is reported, even though two or three programs run per eval.
   */
  override fun getProgramUid(args: HashMap<String, Value>): Long = uidV

  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float,
                              outHeight: Float, evalContext: EvalContext) {
    TODO("not implemented")
  }
}
