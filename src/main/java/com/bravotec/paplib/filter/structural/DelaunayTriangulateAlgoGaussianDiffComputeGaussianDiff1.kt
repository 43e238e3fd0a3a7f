/*
 * Adapts the greydiff kernel of a ScriptC_color script to the RenderscriptLauncher interface,
 * running it over alloc1 with results written into allocOut.
 */
package com.bravotec.paplib.filter.structural

import android.renderscript.Allocation
import android.renderscript.Script

import com.bravotec.paplib.filter.ImageTransform
import com.bravotec.paplib.image.ScriptC_color

internal class DelaunayTriangulateAlgoGaussianDiffComputeGaussianDiff1(
  private val script: ScriptC_color,
  private val alloc1: Allocation,
  private val allocOut: Allocation
) : ImageTransform.RenderscriptLauncher {
  override fun run() {
    script.forEach_greydiff(alloc1, allocOut)
  }

  /**
   * Same kernel launch, but bounded by the launch options the caller passes in.
   */
  override fun run(launchOptions: Script.LaunchOptions) {
    script.forEach_greydiff(alloc1, allocOut, launchOptions)
  }
}
