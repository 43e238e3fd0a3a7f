/*
 * Packages the sixteen settings a float selector needs into a Runnable. The call to
 * Selectors.Utils.showFloatSelector can then be deferred and made later with the values fixed at
 * construction.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsLambda0(
    private val key: String,
    private val main: FragmentMain,
    private val toolbar: Toolbar,
    private val action1: TypedThunk1<*>,
    private val selectedColor: Float,
    private val startingColor: Float,
    private val maxColor: Float,
    private val title: String,
    private val baseClass: String,
    private val filter: Filter,
    private val paramName: String,
    private val dragIcon: Int,
    private val rightEdge: Boolean,
    private val topEdge: Boolean,
    private val aspectRatioMode: Int,
    private val centered: Boolean
) : Runnable {
    /**
     * Each run repeats the same call with the same references. The argument order must match
     * showFloatSelector's parameters, because several neighbours share the type Float or Boolean,
     * so a swap would still compile.
     */
    override fun run() {
        Selectors.Utils.showFloatSelector(key, main, toolbar, action1, selectedColor, startingColor, maxColor, title, baseClass, filter, paramName, dragIcon, rightEdge, topEdge, aspectRatioMode, centered)
    }
}
