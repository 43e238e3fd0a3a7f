/*
 * Captures thirteen values and, when run, passes them to Selectors.Utils.showRangeSelector,
 * deferring display of the range selector.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsLambda7(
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
    private val centerBias: Float
) : Runnable {
    /**
     * centerBias is stored last and also passed last, after rightEdge. In the converted-float
     * Runnable, by contrast, it follows maxSliderValue.
     */
    override fun run() {
        Selectors.Utils.showRangeSelector(key, main, toolbar, action1, verticalExtent, maxSliderValue, title, baseClass, filter, paramName, dragIcon, rightEdge, centerBias)
    }
}
