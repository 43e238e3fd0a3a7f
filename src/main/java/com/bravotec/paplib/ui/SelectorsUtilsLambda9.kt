/*
 * Runnable that defers Selectors.Utils.showBitmapSelector, keeping the key, fragment, toolbar,
 * action, title, bitmap reference, filter target and layout options until run.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsLambda9(
    private val key: String,
    private val main: FragmentMain,
    private val toolbar: Toolbar,
    private val action1: TypedThunk1<*>,
    private val title: String,
    private val bitmapReference: String,
    private val filter: Filter,
    private val paramName: String,
    private val dragIcon: Int,
    private val rightEdge: Boolean
) : Runnable {
    /**
     * bitmapReference is a String passed through as given, and no bitmap lookup happens in this
     * class.
     */
    override fun run() {
        Selectors.Utils.showBitmapSelector(key, main, toolbar, action1, title, bitmapReference, filter, paramName, dragIcon, rightEdge)
    }
}
