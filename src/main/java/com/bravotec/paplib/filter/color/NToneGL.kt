/*
 * Sets up a GL per-pixel filter whose program receives intensity and saturation uniforms and a
 * 256x1 palette texture built on the CPU from one to three argument colors. completeProgram reads
 * the arguments and chooses how many colors to pass to computeColorMap by which optional colors
 * are set. It then uploads the result as u_Palette. The companion factories set one, two or three
 * colors, which gives a palette of three, four or five stops once the black and white ends are
 * counted.
 */
package com.bravotec.paplib.filter.color

import android.graphics.Bitmap
import android.graphics.Color
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.ImageTransform
import com.bravotec.paplib.filter.Value
import com.bravotec.util.Bitmaps
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.HSLColor
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.min

class NToneGL : ImagePerPixelTransformGL () {
  override fun getProgramFileName(): String {
    return "color_lightness_mapping"
  }

  override fun isIntensityBlendable() = true

  override fun copy(): Filter {
    val copy = NToneGL ()
    copyChildren(copy)
    return copy
  }

  override fun getName(): String {
    return "ntone_gl"
  }


  /**
   * Returns the companion's single uid for every argument set, so all instances share one program
   * identity however many colors they use.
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
    program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
    val saturation = getFloat("saturation", args, 0f)
    program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, saturation)
    val normalize = ImageTransform.getFloat("normalize", args, 100f)
    val color1 = ImageTransform.getInt("color1", args, Color.RED)
    val color2 : Int? = ImageTransform.getInteger("color2", args, null)
    val color3 : Int? = ImageTransform.getInteger("color3", args, null)
    // The color3 branch is checked first; with only color1 set, the stops are black, color1 and
    // white.
    val bitmap  = when {
      color3 != null -> Bitmap.createBitmap(computeColorMap(saturation, normalize, color1, color2!!, color3), 256, 1, Bitmap.Config.ARGB_8888)
      color2 != null -> Bitmap.createBitmap(computeColorMap(saturation, normalize, color1, color2), 256, 1, Bitmap.Config.ARGB_8888)
      else -> Bitmap.createBitmap(computeColorMap(saturation, normalize, color1), 256, 1, Bitmap.Config.ARGB_8888)
    }
    program.add("u_Palette", GLFrameBufferWorker.TEXTURE_NN, 1, bitmap)
  }

  // Builds a 256-entry gradient from black through the given colors (saturation and lightness adjusted) to white.
  fun computeColorMap(saturation: Float, normalizeLightness: Float, vararg colors: Int) : IntArray {
    // n counts the given colors plus the fixed black and white ends; one color gives n = 3.
    val n = colors.size + 2
    val palette = IntArray(n)
    // Both percentages become fractions. Saturation 100 keeps each color's saturation and 50
    // halves it. Normalize 100 replaces each color's lightness with its evenly spaced target, and
    // 0 keeps the original.
    val sat = saturation * 0.01f
    val normalize = normalizeLightness * 0.01f
    palette[0] = Color.BLACK
    for (index in 0 until n - 2) {
      val color = colors[index]
      // The target lightness is on a 0..100 scale: with two colors (n = 4) they get 25 and 50.
      val lightness = (index + 1f) * 100f / n
      val hsl = HSLColor.fromRGB(color)
      // A negative saturation adds 180 to the hue and then scales by its magnitude, so -100 keeps
      // the original saturation on the shifted hue.
      if (sat < 0f) {
        hsl[0] += 180f
      }
      hsl[1] = min(100f, hsl[1] * abs(sat))
      hsl[2] = hsl[2] * (1 - normalize) + lightness * normalize
      val newColor = HSLColor.toRGB(hsl)
      palette[index + 1] = newColor
    }
    palette[n-1] = Color.WHITE
    val list2 = IntArray(256)
    // step is the index spacing between stops: with n = 3 it is 127.5, so the stops sit at 0,
    // 127.5 and 255.
    val step = 255f / (n-1)
    (0..255).forEach { idx ->
      val pos = min(floor((idx / step).toDouble()), (n-2).toDouble()).toInt()
      val len = step
      // The fraction runs from 0 at palette[pos] to 1 at palette[pos+1]; idx 200 with n = 3 gives
      // pos 1 and about 0.57.
      list2[idx] = Bitmaps.interpolateColors(1.0f * (idx - pos * step) / len, palette[pos], palette[pos + 1])
    }
    return list2
  }

  companion object {
    val TAG : String = NToneGL::class.java.toString()
    internal var uid = GLUtilities.generateUid();

    @JvmStatic
    fun createDuotone(source: Filter, intensity: Float, saturation: Float, normalize: Float, color1: Int) : Filter {
      val duotone = NToneGL()
      duotone.setArg("source", source)
      duotone.setArg("intensity", intensity)
      duotone.setArg("saturation", saturation)
      duotone.setArg("normalize", normalize)
      duotone.setArg("color1", color1)
      return duotone
    }

    @JvmStatic
    fun createTritone(source: Filter, intensity: Float, saturation: Float, normalize: Float, color1: Int, color2: Int) : Filter {
      val tritone = NToneGL()
      tritone.setArg("source", source)
      tritone.setArg("intensity", intensity)
      tritone.setArg("saturation", saturation)
      tritone.setArg("normalize", normalize)
      tritone.setArg("color1", color1)
      tritone.setArg("color2", color2)
      return tritone
    }

    @JvmStatic
    fun createQuadtone(source: Filter, intensity: Float, saturation: Float, normalize: Float, color1: Int, color2: Int, color3: Int) : Filter {
      val quadtone = NToneGL()
      quadtone.setArg("source", source)
      quadtone.setArg("intensity", intensity)
      quadtone.setArg("saturation", saturation)
      quadtone.setArg("normalize", normalize)
      quadtone.setArg("color1", color1)
      quadtone.setArg("color2", color2)
      quadtone.setArg("color3", color3)
      return quadtone
    }

  }
}
