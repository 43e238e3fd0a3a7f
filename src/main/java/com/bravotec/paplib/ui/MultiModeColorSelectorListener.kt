/*
 * Mirrors filter changes back into a multi-mode color selector by calling
 * Selectors.syncMultiModeColorSelectorToFilter for the watched argument, ignoring the change
 * payload.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.MultiModeColorSelector
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

internal class MultiModeColorSelectorListener(private val argName: String, private val selector: MultiModeColorSelector) : FilterListener {
    override fun onChange(filter: Filter, o: Any?) {
        Selectors.syncMultiModeColorSelectorToFilter(filter, argName, selector)
    }
}
