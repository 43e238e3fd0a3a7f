/*
 * Holds the arguments for a float selector, including a caller-chosen logMode, and, when run,
 * forwards them all to Selectors.Utils.makeFloatSelector.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

internal class SelectorsUtilsDeclareFloatSelector2(private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar, private val placer: TypedThunk1<View>, private val size: Float, private val min: Float, private val max: Float, private val name: String, private val shortName: String, private val filter: Filter, private val argName: String, private val resId: Int, private val intMode: Boolean, private val logMode: Boolean, private val intModeMultiple: Int, private val proMode: Boolean) : Runnable {
    public override fun run() {
        // This is the same call as in FloatSelector1, except that logMode comes from the
        // constructor instead of being fixed to false. That difference is the only reason to
        // choose this class over the other one.
        Selectors.Utils.makeFloatSelector(selectorName, fragment, toolbar, placer, size, min, max, name, shortName, filter, argName, resId, intMode, logMode, intModeMultiple, proMode)
    }
}
