/*
 * Defers building a selector that picks one entry from itemSet. When run is called, the values are
 * forwarded to Selectors.Utils.makeItemSelector. placer and itemSet may be null and are passed on
 * as they are.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

import java.util.ArrayList

class ItemSelectorTask(private val selectorName: String,
                       private val fragment: FragmentMain,
                       private val toolbar: Toolbar,
                       private val placer: TypedThunk1<View>?,
                       private val name: String,
                       private val shortName: String,
                       private val itemSet: ArrayList<*>?,
                       private val filter: Filter,
                       private val argName: String,
                       private val resId: Int,
                       private val proMode: Boolean) : Runnable {

  override fun run() {
    // The trailing parameter keeps its default value
    Selectors.Utils.makeItemSelector(selectorName, fragment, toolbar, placer, name, shortName, itemSet, filter, argName, resId, proMode)
  }

}
