/*
 * Defers Selectors.Utils.showConvertedFloatSelector behind a Runnable. It holds the call's fifteen
 * arguments from construction until run.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsLambda4(
    private val key: String,
    private val main: FragmentMain,
    private val toolbar: Toolbar,
    private val action1: TypedThunk1<*>,
    private val verticalExtent: Float,
    private val maxSliderValue: Float,
    private val centerBias: Float,
    private val title: String,
    private val baseClass: String,
    private val filter: Filter,
    private val paramName: String,
    private val dragIcon: Int,
    private val rightEdge: Boolean,
    private val aspectRatioMode: Int,
    private val conversion: Boolean
) : Runnable {
    /**
     * Arguments go out in constructor order. The three Floats and two Booleans are matched by
     * position, so reordering either list would silently swap values such as centerBias and
     * maxSliderValue.
     */
    override fun run() {
        Selectors.Utils.showConvertedFloatSelector(key, main, toolbar, action1, verticalExtent, maxSliderValue, centerBias, title, baseClass, filter, paramName, dragIcon, rightEdge, aspectRatioMode, conversion)
    }
}
