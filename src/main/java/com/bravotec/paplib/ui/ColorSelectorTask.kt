/*
 * Defers building a colour selector until run is called, which forwards the stored values to
 * Selectors.Utils.makeColorSelector. Unlike most of these tasks, it takes no resource id. placer,
 * colorSet and filter may be null and are passed on as they are.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

import java.util.ArrayList

class ColorSelectorTask(private val selectorName: String,
                        private val fragment: FragmentMain,
                        private val toolbar: Toolbar,
                        private val placer: TypedThunk1<View>?,
                        private val name: String,
                        private val shortName: String,
                        private val colorSet: ArrayList<*>?,
                        private val filter: Filter?,
                        private val argName: String,
                        private val proMode: Boolean) : Runnable {

  override fun run() {
    Selectors.Utils.makeColorSelector(selectorName, fragment, toolbar, placer, name, shortName, colorSet, filter, argName, proMode)
  }

}
