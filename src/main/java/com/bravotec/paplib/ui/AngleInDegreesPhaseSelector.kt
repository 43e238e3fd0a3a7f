/*
 * Exposes a filter argument measured in degrees as a float slider. The value is shown with a
 * degree sign and is passed to the filter unchanged. Each change is wrapped in a Constant and set
 * on the filter asynchronously under argName. The model and the Parameters passed in are left
 * alone.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.SelectorBuilder

internal class AngleInDegreesPhaseSelector(private val filter: Filter,
                                           private val argName: String,
                                           private val minAngle: Float,
                                           private val maxAngle: Float,
                                           name: String,
                                           value: Float,
                                           min: Float, max: Float,
                                           id: String,
                                           description: String) : SelectorBuilder.FloatSelector(value, min, max, id, description) {


  /**
   * No unit conversion is done: the shared FluidSelector formatter output gets ° appended, so a
   * value of 45 reads as the formatted 45 followed by °.
   */
  override fun getValueText(value: Float): String {
    return FluidSelector.format.format(value) + "°"
  }

  /**
   * A priority of 0 maps to SELECTOR_PRIORITY_0, and every other value, negatives included, maps
   * to SELECTOR_PRIORITY_1. The model argument is not read.
   */
  override fun modifyModel(model: Model, x: Float, priority: Int) {
    filter.setArgAsync(argName, Constant(x),
        if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
  }

  override fun modifyParameters(parameters: Parameters, x: Float) {}
}
