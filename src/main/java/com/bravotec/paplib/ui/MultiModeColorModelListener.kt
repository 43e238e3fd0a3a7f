/*
 * Pushes each new color from a color model to two places. The toolbar button's displayed color is
 * updated first. The same raw int color is then set on the filter argument at Filter.PRIORITY_0,
 * with no HSL conversion.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.ColorModelListener
import com.bravotec.gui.ToolbarToggleColorButton
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter

internal class MultiModeColorModelListener(private val button: ToolbarToggleColorButton, private val filter: Filter, private val argName: String) : ColorModelListener {
    override fun colorChanged(color: Int) {
        button.setColor(color)
        filter.setArg(argName, Constant(color), Filter.PRIORITY_0)
    }
}
