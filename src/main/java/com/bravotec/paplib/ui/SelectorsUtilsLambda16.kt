/*
 * FilterListener that hands each change, with the stored key and MultiModeColorSelector, to
 * Selectors.Utils.onColorSelectorFilterChange. The nullable filter and param are passed on without
 * checks.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.MultiModeColorSelector
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

internal class SelectorsUtilsLambda16(
    private val key: String,
    private val selector: MultiModeColorSelector
) : FilterListener {
    override fun onChange(filter: Filter?, param: Any?) {
        Selectors.Utils.onColorSelectorFilterChange(key, selector, filter, param)
    }
}
