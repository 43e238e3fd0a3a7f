/*
 * Forwards each color change reported to this ColorModelListener to
 * Selectors.Utils.onToggleButtonColorChanged. The stored toggle button, filter and parameter name
 * go with it, so one listener instance serves one button and parameter.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.ColorModelListener
import com.bravotec.gui.ToolbarToggleColorButton
import com.bravotec.paplib.filter.Filter

internal class SelectorsUtilsLambda15(
    private val button: ToolbarToggleColorButton,
    private val filter: Filter,
    private val paramName: String
) : ColorModelListener {
    override fun colorChanged(aColor: Int) {
        Selectors.Utils.onToggleButtonColorChanged(button, filter, paramName, aColor)
    }
}
