/*
 * Adapts the searchClosest kernel of a ScriptC_distort2 script to the RenderscriptLauncher
 * interface, reading alloc1 and writing allocOut; SmoothSimplify hands it to rsCompute.
 */
package com.bravotec.paplib.filter.structural

import android.renderscript.Allocation
import android.renderscript.Script

import com.bravotec.paplib.filter.ImageTransform
import com.bravotec.paplib.image.ScriptC_distort2

internal class SearchClosestLauncher(
  private val script: ScriptC_distort2,
  private val alloc1: Allocation,
  private val allocOut: Allocation
) : ImageTransform.RenderscriptLauncher {
  override fun run() {
    script.forEach_searchClosest(alloc1, allocOut)
  }

  /**
   * Same kernel launch, limited by the caller's launch options.
   */
  override fun run(launchOptions: Script.LaunchOptions) {
    script.forEach_searchClosest(alloc1, allocOut, launchOptions)
  }
}
