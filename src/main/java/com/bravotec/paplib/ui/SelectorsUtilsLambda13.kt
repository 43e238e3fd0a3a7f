/*
 * Acts as a FilterListener that forwards each filter change, together with the stored key and
 * HueSelector, to Selectors.Utils.onHueFilterChange.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.HueSelector
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

internal class SelectorsUtilsLambda13(
    private val key: String,
    private val selector: HueSelector
) : FilterListener {
    override fun onChange(filter: Filter?, param: Any?) {
        Selectors.Utils.onHueFilterChange(key, selector, filter, param)
    }
}
