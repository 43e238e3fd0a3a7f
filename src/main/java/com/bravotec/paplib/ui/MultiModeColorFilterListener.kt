/*
 * Keeps a multi-mode color selector in step with a filter. Each reported change triggers a re-sync
 * from argument argName through Selectors.Utils, and the onChange arg is ignored.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.MultiModeColorSelector
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

internal class MultiModeColorFilterListener(private val argName: String, private val selector: MultiModeColorSelector) : FilterListener {
    override fun onChange(filter: Filter, arg: Any?) {
        Selectors.Utils.syncMultiModeColorSelectorToFilter(filter, argName, selector)
    }
}
