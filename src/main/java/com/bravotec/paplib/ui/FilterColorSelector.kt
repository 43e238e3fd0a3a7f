/*
 * Connects a simple color selector to one named filter argument. Each chosen color is wrapped in a
 * Constant and set asynchronously on the filter. Parameters are left unchanged.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.SelectorBuilder

class FilterColorSelector(
        private val filter: Filter,
        private val argName: String,
        private val colorSet: ArrayList<out Any>,
        colors: ArrayList<out Any>) : SelectorBuilder.SimpleColorSelector(colors) {

    override fun modifyModel(model: Model, value: Any, priority: Int) {
        // Priority 0 maps to SELECTOR_PRIORITY_0; any other value, negative ones included, maps to
        // SELECTOR_PRIORITY_1.
        filter.setArgAsync(argName, Constant(value), if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
    }

    override fun modifyParameters(parameters: Parameters, value: Any) {
    }

}
