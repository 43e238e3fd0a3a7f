/*
 * Holds everything needed to build a radian-based angle selector so the build can be handed around
 * as a Runnable and started later. run passes all twelve stored values, unchanged and in
 * constructor order, to Selectors.Utils.makeAngleInRadiansSelector. Nothing happens until run is
 * called, and each call repeats the same request.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.TypedThunk1

class AngleInRadiansSelectorTask(private val selectorName: String,
                                 private val fragment: FragmentMain,
                                 private val toolbar: Toolbar,
                                 private val placer: TypedThunk1<View>,
                                 private val minAngle: Float,
                                 private val maxAngle: Float,
                                 private val name: String,
                                 private val shortName: String,
                                 private val filter: Filter,
                                 private val argName: String,
                                 private val resId: Int,
                                 private val proMode: Boolean) : Runnable {

  override fun run() {
    Selectors.Utils.makeAngleInRadiansSelector(selectorName, fragment, toolbar, placer, minAngle, maxAngle, name, shortName, filter, argName, resId, proMode)
  }

}
