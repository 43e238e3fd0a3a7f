/*
 * Keeps the arguments for a color selector and, when run, forwards them in order to
 * Selectors.Utils.makeColorSelector. Unlike most sibling classes it takes no resource id.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsDeclareColorSelector1(private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar, private val placer: TypedThunk1<View>, private val name: String, private val shortName: String, private val colorSet: ArrayList<Int>, private val filter: Filter, private val argName: String, private val proMode: Boolean) : Runnable {
    public override fun run() {
        // colorSet is passed as the same list object, so changes made to it before run() are what
        // the selector sees.
        Selectors.Utils.makeColorSelector(selectorName, fragment, toolbar, placer, name, shortName, colorSet, filter, argName, proMode)
    }
}
