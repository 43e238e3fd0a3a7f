/*
 * Exposes a filter argument measured in radians as a float slider. The stored value stays in
 * radians and is converted to degrees only for display. On change, the raw radian value is wrapped
 * in a Constant and set on the filter asynchronously under argName. The model and the Parameters
 * passed in are left alone.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.SelectorBuilder

internal class AngleInRadiansPhaseSelector(private val filter: Filter,
                                           private val argName: String,
                                           private val minAngle: Float,
                                           private val maxAngle: Float,
                                           name: String,
                                           value: Float,
                                           min: Float, max: Float,
                                           id: String,
                                           description: String) : SelectorBuilder.FloatSelector(value, min, max, id, description) {


  /**
   * The conversion is value * 180 / PI, done in double precision. For example, 1.5708 displays as
   * about 90°, and 3.1416 displays as about 180°.
   */
  override fun getValueText(value: Float): String {
    return FluidSelector.format.format(value * 180 / Math.PI) + "°"
  }

  /**
   * The filter receives radians, not the degrees shown. A priority of 0 selects
   * SELECTOR_PRIORITY_0, and any other value selects SELECTOR_PRIORITY_1.
   */
  override fun modifyModel(model: Model, x: Float, priority: Int) {
    filter.setArgAsync(argName, Constant(x),
        if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
  }

  override fun modifyParameters(parameters: Parameters, x: Float) {}
}
