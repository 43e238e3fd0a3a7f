/*
 * Writes each value chosen on this float selector into one named filter argument, asynchronously
 * and wrapped in a Constant, while leaving Parameters untouched.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.SelectorBuilder

internal class FloatPhaseSelector(private val filter: Filter, private val argName: String, private val size: Float, private val min: Float, private val max: Float, private val name: String, initial: Float, low: Float, high: Float, title: String, hint: String) : SelectorBuilder.FloatSelector(initial, low, high, title, hint) {
    override fun modifyModel(model: Model, x: Float, priority: Int) {
        // Priority 0 maps to SELECTOR_PRIORITY_0, and any other priority maps to
        // SELECTOR_PRIORITY_1.
        filter.setArgAsync(argName, Constant(x), if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
    }

    override fun modifyParameters(parameters: Parameters, x: Float) {}
}
