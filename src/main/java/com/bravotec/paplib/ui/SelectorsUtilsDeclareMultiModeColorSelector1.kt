/*
 * Stores the arguments for a multi-mode color selector and, when run, forwards them to
 * Selectors.Utils.makeMultiModeColorSelector.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsDeclareMultiModeColorSelector1(private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar, private val placer: TypedThunk1<View>, private val name: String, private val shortName: String, private val filter: Filter, private val argName: String, private val proMode: Boolean) : Runnable {
    public override fun run() {
        // The literal true is always passed in the position between argName and proMode, so
        // callers of this class cannot change it.
        Selectors.Utils.makeMultiModeColorSelector(selectorName, fragment, toolbar, placer, name, shortName, filter, argName, true, proMode)
    }
}
