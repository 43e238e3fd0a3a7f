/*
 * Configures a per-pixel GL filter that receives a palette image as a texture together with the
 * number of colors it holds. The palette is passed to create as a Filter, and completeProgram
 * obtains its evaluated bitmap through getBitmap. Both uniforms come from that one bitmap, so they
 * always describe the same image.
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

class PosterizeByPaletteGL : ImagePerPixelTransformGL () {
  override fun getProgramFileName(): String {
    return "color_posterize_palette"
  }

  override fun isIntensityBlendable() = true

  override fun copy(): Filter {
    val copy = PosterizeByPaletteGL ()
    copyChildren(copy)
    return copy
  }

  override fun getName(): String {
    return "posterize_palette_gl"
  }


  /**
   * All instances share the companion's uid, whatever palette they carry.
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
    val bitmap = getBitmap("palette", args)
    program.add("u_Palette", GLFrameBufferWorker.TEXTURE_NN, 1, bitmap)
    // Every pixel of the palette bitmap counts as one color, so an 8x1 palette gives 8 and a 4x4
    // palette gives 16.
    program.add("u_ColorCount", GLFrameBufferWorker.INT1, bitmap.width * bitmap.height)
  }

  companion object {
    val TAG : String = PosterizeByPaletteGL::class.java.toString()
    internal var uid = GLUtilities.generateUid();

    @JvmStatic
    fun create(source: Filter, palette: Filter ) : Filter {
      val posterizeGL = PosterizeByPaletteGL()
      posterizeGL.setArg("source", source)
      posterizeGL.setArg("palette", palette)
      return posterizeGL
    }
  }
}
