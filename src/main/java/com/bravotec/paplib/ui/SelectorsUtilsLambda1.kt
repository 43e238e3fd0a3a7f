/*
 * Holds the arguments for Selectors.Utils.showNullableSelector and makes that call when run as a
 * Runnable, so showing the selector can be deferred.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedFunction0
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsLambda1(
    private val key: String,
    private val main: FragmentMain,
    private val toolbar: Toolbar,
    private val action1: TypedThunk1<*>,
    private val title: String,
    private val includeNull: TypedFunction0<*>,
    private val filter: Filter,
    private val paramName: String,
    private val height: Int,
    private val upperRight: Boolean
) : Runnable {
    /**
     * The same stored values go out on every run. includeNull is passed as the function object
     * itself and is not invoked here.
     */
    override fun run() {
        Selectors.Utils.showNullableSelector(key, main, toolbar, action1, title, includeNull, filter, paramName, height, upperRight)
    }
}
