/*
 * Binds a float selector to one named filter argument. Each value the selector reports is wrapped
 * in a Constant and passed to setArgAsync. Priority 0 maps to SELECTOR_PRIORITY_0 and every other
 * priority maps to SELECTOR_PRIORITY_1.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.SelectorBuilder

class FilterFloatSelector(
        private val filter: Filter,
        private val argName: String, private val size: Float,
        private val min: Float,
        private val max: Float,
        private val name: String,
        defaultValue: Float,
        minValue: Float,
        maxValue: Float,
        label: String,
        hint: String) : SelectorBuilder.FloatSelector(defaultValue, minValue, maxValue, label, hint) {

    override fun modifyModel(model: Model, x: Float, priority: Int) {
        // The float goes to the filter as received, with no clamping to min or max in this method.
        filter.setArgAsync(argName, Constant(x), if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
    }

    /**
     * Parameters stay untouched, so the filter argument is the only state this selector changes.
     */
    override fun modifyParameters(parameters: Parameters, x: Float) {
    }

}
