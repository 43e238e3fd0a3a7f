/*
 * Defers building the multi-mode colour selector. run forwards the stored values to
 * Selectors.Utils.makeMultiModeColorSelector and always passes a fixed true between argName and
 * proMode.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

class MultiModeColorSelectorTask(private val selectorName: String,
                                 private val fragment: FragmentMain,
                                 private val toolbar: Toolbar,
                                 private val placer: TypedThunk1<View>,
                                 private val name: String,
                                 private val shortName: String,
                                 private val filter: Filter,
                                 private val argName: String,
                                 private val proMode: Boolean) : Runnable {

  override fun run() {
    Selectors.Utils.makeMultiModeColorSelector(selectorName, fragment, toolbar, placer, name, shortName, filter, argName, true, proMode)
  }

}
