/*
 * Defers Selectors.Utils.delegateSelector behind a Runnable, passing the key, main fragment, size
 * and delegation mode fixed at construction.
 */
package com.bravotec.paplib.ui

internal class SelectorsUtilsLambda10(
    private val key: String,
    private val main: FragmentMain,
    private val size: Int,
    private val mode: FragmentMain.DelegationMode
) : Runnable {
    override fun run() {
        Selectors.Utils.delegateSelector(key, main, size, mode)
    }
}
