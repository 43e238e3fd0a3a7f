/*
 * Runnable that holds the arguments of Selectors.Utils.showStringSelector and makes that call on
 * run.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsLambda6(
    private val key: String,
    private val main: FragmentMain,
    private val toolbar: Toolbar,
    private val action1: TypedThunk1<*>,
    private val title: String,
    private val baseClass: String,
    private val filter: Filter,
    private val paramName: String,
    private val rightEdge: Boolean
) : Runnable {
    /**
     * title, baseClass and paramName are all Strings passed by position, so their order here must
     * match the callee's parameter order.
     */
    override fun run() {
        Selectors.Utils.showStringSelector(key, main, toolbar, action1, title, baseClass, filter, paramName, rightEdge)
    }
}
