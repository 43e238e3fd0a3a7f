/*
 * Stores the arguments for a hue selector and, when run, forwards them unchanged to
 * Selectors.Utils.makeHueSelector, so the selector is only built when the Runnable executes.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsDeclareHueSelector1(private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar, private val placer: TypedThunk1<View>, private val name: String, private val shortName: String, private val filter: Filter, private val argName: String, private val resId: Int, private val proMode: Boolean) : Runnable {
    public override fun run() {
        // Unlike the angle and float variants, no range or size is passed, so any bounds come from
        // makeHueSelector itself.
        Selectors.Utils.makeHueSelector(selectorName, fragment, toolbar, placer, name, shortName, filter, argName, resId, proMode)
    }
}
