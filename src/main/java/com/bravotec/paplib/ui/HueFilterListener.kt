/*
 * Keeps a hue selector in step with a filter. On every change the filter reports, Selectors.Utils
 * re-syncs the selector from argument argName, and the arg passed to onChange is not read.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.HueSelector
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

internal class HueFilterListener(private val argName: String, private val selector: HueSelector) : FilterListener {
    override fun onChange(filter: Filter, arg: Any?) {
        Selectors.Utils.syncHueSelectorToFilter(filter, argName, selector)
    }
}
