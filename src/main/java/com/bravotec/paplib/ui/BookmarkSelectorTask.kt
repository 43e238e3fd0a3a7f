/*
 * Defers building the bookmark selector until run is called, when all ten stored values are
 * forwarded in order to Selectors.Utils.makeBookmarkSelector. extraFilters is passed as the
 * function itself, not its result. Whether and when it is evaluated is left to that builder.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.NamedFilter
import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedFunction0
import com.bravotec.util.TypedThunk1

class BookmarkSelectorTask(private val selectorName: String,
                           private val fragment: FragmentMain,
                           private val toolbar: Toolbar,
                           private val placer: TypedThunk1<View>,
                           private val name: String,
                           private val extraFilters: TypedFunction0<ArrayList<NamedFilter>>,
                           private val filter: Filter,
                           private val argName: String,
                           private val resId: Int,
                           private val proMode: Boolean) : Runnable {

  override fun run() {
    Selectors.Utils.makeBookmarkSelector(selectorName, fragment, toolbar, placer, name, extraFilters, filter, argName, resId, proMode)
  }

}
