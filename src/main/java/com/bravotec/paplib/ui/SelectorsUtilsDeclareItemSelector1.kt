/*
 * Stores the arguments for a selector over a list of items and, when run, forwards them to
 * Selectors.Utils.makeItemSelector.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsDeclareItemSelector1(private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar, private val placer: TypedThunk1<View>, private val name: String, private val shortName: String, private val itemSet: ArrayList<*>, private val filter: Filter, private val argName: String, private val resId: Int, private val proMode: Boolean) : Runnable {
    public override fun run() {
        // itemSet is star-projected, so this class places no constraint on the element type. It is
        // passed as the same list object, not a copy.
        Selectors.Utils.makeItemSelector(selectorName, fragment, toolbar, placer, name, shortName, itemSet, filter, argName, resId, proMode)
    }
}
