/*
 * Keeps the arguments of Selectors.Utils.showListSelector, including the cache list, and makes
 * that call when the Runnable runs.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

import java.util.ArrayList

internal class SelectorsUtilsLambda5(
    private val key: String,
    private val main: FragmentMain,
    private val toolbar: Toolbar,
    private val action1: TypedThunk1<*>,
    private val title: String,
    private val baseClass: String,
    private val cache: ArrayList<*>,
    private val filter: Filter,
    private val paramName: String,
    private val rightEdge: Boolean
) : Runnable {
    /**
     * Unlike the icon-list Runnable, no dragIcon is stored or passed here. The cache list goes out
     * as the same object reference it was built with.
     */
    override fun run() {
        Selectors.Utils.showListSelector(key, main, toolbar, action1, title, baseClass, cache, filter, paramName, rightEdge)
    }
}
