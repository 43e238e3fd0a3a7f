/*
 * Turns color-model changes into updates of a filter argument. The RGB int is converted to HSL,
 * and only the first HSL component is set through setArg at Filter.PRIORITY_0.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.ColorModelListener
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.HSLColor

internal class HueColorModelListener(private val filter: Filter, private val argName: String) : ColorModelListener {
    override fun colorChanged(rgbColor: Int) {
        val hsl = HSLColor.fromRGB(rgbColor)
        filter.setArg(argName, Constant(hsl[0]), Filter.PRIORITY_0)
    }
}
