/*
 * Implements a blendable, previewable filter that runs the searchClosest kernel of a distort
 * script. runForEach turns the filter's arguments into script globals. The search radius is
 * "intensity" scaled by output width, and a blurred copy of the "source" bitmap becomes the
 * kernel's second input. The kernel then runs through a SearchClosestLauncher, and the temporary
 * allocation is destroyed even if the run throws. create builds an instance with all four
 * arguments already set.
 */
package com.bravotec.paplib.filter.structural

import android.annotation.TargetApi
import android.renderscript.Allocation

import com.bravotec.paplib.filter.CenteredEffectWithIntensityImage2
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.image.ScriptC_distort2
import com.bravotec.util.Bitmaps

import java.util.HashMap

class SmoothSimplify : CenteredEffectWithIntensityImage2() {
  override fun copy(): Filter {
    var r = SmoothSimplify()
    copyChildren(r)
    return r
  }

  override fun getName(): String {
    return "subdividing_polygonize"
  }

  override fun isBlendable(): Boolean {
    return true
  }

  override fun isPreviewable(): Boolean {
    return true
  }

  @TargetApi(11)
  @Throws(EvalException::class)
  override fun runForEach(args: HashMap<String, Value>, script: ScriptC_distort2,
                          alloc1: Allocation, allocOut: Allocation, width: Int, height: Int,
                          outWidth: Int, outHeight: Int, evalContext: EvalContext) {
    // get all the required parameters from our args set.
    val size = Filter.getFloat("size", args, 0.01f)
    // Both the blur size and the search radius are fractions of this output width, so size 0.01 at
    // width 1000 gives a blur of 10.
    val realOutWidth = outWidth.toFloat()
    // With the default 0.015 and an output 1000 pixels wide, the radius is 15; it follows
    // outWidth, not the input width.
    val radius = Filter.getFloat("intensity", args, 0.015f) * realOutWidth
    val stp = Filter.getInt("step", args, 1)
    val source = Filter.getBitmap("source", args)
    script.set_radius(radius)
    script.set_stepSize(stp)
    // blurred copy of the source, passed to the script as its second input
    val resized = Bitmaps.rsAndResizeBlur(source, size * realOutWidth)
    val alloc2 = Allocation.createFromBitmap(evalContext.renderScript, resized)
    script.set_input2(alloc2)
    try {
      rsCompute(SearchClosestLauncher(script, alloc1, allocOut), width, height, evalContext)
    } finally {
      alloc2.destroy()
    }
  }

  companion object {
    fun create(source: Filter, radius: Float, radius2: Float, step: Int): SmoothSimplify {
      val filter = SmoothSimplify()
      filter.setArg("source", source)
      // runForEach reads the search radius as "intensity" and the blur radius as "size"
      filter.setArg("intensity", Constant(radius))
      filter.setArg("size", Constant(radius2))
      filter.setArg("step", Constant(step))
      return filter
    }
  }
}
