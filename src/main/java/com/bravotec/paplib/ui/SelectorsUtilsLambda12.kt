/*
 * Turns each ColorModelListener color change into a call to Selectors.Utils.onFilterColorChanged
 * for the stored filter and parameter name.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.ColorModelListener
import com.bravotec.paplib.filter.Filter

internal class SelectorsUtilsLambda12(
    private val filter: Filter,
    private val paramName: String
) : ColorModelListener {
    override fun colorChanged(aColor: Int) {
        Selectors.Utils.onFilterColorChanged(filter, paramName, aColor)
    }
}
