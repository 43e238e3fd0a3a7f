/*
 * Captures the arguments of Selectors.Utils.showIconListSelector and makes that call when run, so
 * the icon-list selector can be shown later through a Runnable.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

import java.util.ArrayList

internal class SelectorsUtilsLambda11(
    private val key: String,
    private val main: FragmentMain,
    private val toolbar: Toolbar,
    private val action1: TypedThunk1<*>,
    private val title: String,
    private val baseClass: String,
    private val cache: ArrayList<*>,
    private val filter: Filter,
    private val paramName: String,
    private val dragIcon: Int,
    private val rightEdge: Boolean
) : Runnable {
    /**
     * cache is forwarded as the same list object it was built with, so changes made to that list
     * before run are visible to the call.
     */
    override fun run() {
        Selectors.Utils.showIconListSelector(key, main, toolbar, action1, title, baseClass, cache, filter, paramName, dragIcon, rightEdge)
    }
}
