/*
 * Has the same shape as the range-selector Runnable plus a scale value. When run, it forwards
 * fourteen stored arguments to Selectors.Utils.showScaledRangeSelector.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsLambda8(
    private val key: String,
    private val main: FragmentMain,
    private val toolbar: Toolbar,
    private val action1: TypedThunk1<*>,
    private val verticalExtent: Float,
    private val maxSliderValue: Float,
    private val title: String,
    private val baseClass: String,
    private val filter: Filter,
    private val paramName: String,
    private val dragIcon: Int,
    private val rightEdge: Boolean,
    private val centerBias: Float,
    private val scale: Float
) : Runnable {
    /**
     * scale follows centerBias at the end of the call. Both are Floats, so swapping them would
     * compile but pass the wrong values.
     */
    override fun run() {
        Selectors.Utils.showScaledRangeSelector(key, main, toolbar, action1, verticalExtent, maxSliderValue, title, baseClass, filter, paramName, dragIcon, rightEdge, centerBias, scale)
    }
}
