/*
 * Defers building a float slider through Selectors.Utils.makeFloatSelector, always on a linear
 * scale. When run is called, the stored values are forwarded with false placed between intMode and
 * intModeMultiple, the slot FloatSelectorLogTask fills with its logMode flag.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

class FloatSelectorTask(private val selectorName: String,
                        private val fragment: FragmentMain,
                        private val toolbar: Toolbar,
                        private val placer: TypedThunk1<View>,
                        private val size: Float,
                        private val min: Float,
                        private val max: Float,
                        private val name: String,
                        private val shortName: String,
                        private val filter: Filter,
                        private val argName: String,
                        private val resId: Int,
                        private val intMode: Boolean,
                        private val intModeMultiple: Int,
                        private val proMode: Boolean) : Runnable {

  override fun run() {
    Selectors.Utils.makeFloatSelector(selectorName, fragment, toolbar, placer, size, min, max, name, shortName, filter, argName, resId, intMode, false, intModeMultiple, proMode)
  }

}
