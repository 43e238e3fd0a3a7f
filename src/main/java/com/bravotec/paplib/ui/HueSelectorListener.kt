/*
 * Keeps a hue selector in step with a filter: every filter change calls
 * Selectors.syncHueSelectorToFilter for the watched argument, and the change payload is ignored.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.HueSelector
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

internal class HueSelectorListener(private val argName: String, private val selector: HueSelector) : FilterListener {
    override fun onChange(filter: Filter, o: Any?) {
        Selectors.syncHueSelectorToFilter(filter, argName, selector)
    }
}
