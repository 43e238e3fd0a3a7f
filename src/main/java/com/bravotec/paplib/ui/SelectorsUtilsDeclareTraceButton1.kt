/*
 * Runnable that calls Selectors.Utils.makeTraceButton with its stored name, fragment, resource id
 * and delegation mode.
 */
package com.bravotec.paplib.ui

internal class SelectorsUtilsDeclareTraceButton1(private val name: String, private val fragment: FragmentMain, private val resId: Int, private val mode: FragmentMain.DelegationMode) : Runnable {
    public override fun run() {
        Selectors.Utils.makeTraceButton(name, fragment, resId, mode)
    }
}
