/*
 * Defers creating the move-and-scale button by forwarding the name, fragment, resId and mode to
 * Selectors.Utils.makeMoveAndScaleButton when run.
 */
package com.bravotec.paplib.ui

internal class MoveAndScaleButtonTask(private val name: String, val fragment: FragmentMain,
                                      private val resId: Int,
                                      private val mode: FragmentMain.DelegationMode) : Runnable {

  override fun run() {
    Selectors.Utils.makeMoveAndScaleButton(name, fragment, resId, mode)
  }

}
