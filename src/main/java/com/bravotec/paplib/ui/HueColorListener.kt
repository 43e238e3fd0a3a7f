/*
 * Converts each picked RGB color to HSL and sets only its first component as the named filter
 * argument, synchronously at Filter.PRIORITY_0.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.ColorModelListener
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.HSLColor

internal class HueColorListener(private val filter: Filter, private val argName: String) : ColorModelListener {
    override fun colorChanged(i: Int) {
        val hsl = HSLColor.fromRGB(i)
        filter.setArg(argName, Constant(
                hsl.get(0)), Filter.PRIORITY_0)
    }
}
