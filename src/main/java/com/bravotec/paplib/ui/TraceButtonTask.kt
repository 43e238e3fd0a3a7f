/*
 * Defers creating the trace button by forwarding the name, fragment, resId and mode to
 * Selectors.Utils.makeTraceButton when run is called.
 */
package com.bravotec.paplib.ui

internal class TraceButtonTask(private val name: String,
                               val fragment: FragmentMain,
                               private val resId: Int,
                               private val mode: FragmentMain.DelegationMode) : Runnable {

  override fun run() {
    Selectors.Utils.makeTraceButton(name, fragment, resId, mode)
  }

}
