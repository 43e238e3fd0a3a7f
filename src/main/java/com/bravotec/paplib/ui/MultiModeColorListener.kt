/*
 * On each color change, shows the packed color on the toggle button first, then sets that same int
 * as the named filter argument synchronously at Filter.PRIORITY_0.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.ColorModelListener
import com.bravotec.gui.ToolbarToggleColorButton
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter

internal class MultiModeColorListener(private val button: ToolbarToggleColorButton, private val filter: Filter, private val argName: String) : ColorModelListener {
    override fun colorChanged(i: Int) {
        button.setColor(i)
        filter.setArg(argName, Constant(i), Filter.PRIORITY_0)
    }
}
