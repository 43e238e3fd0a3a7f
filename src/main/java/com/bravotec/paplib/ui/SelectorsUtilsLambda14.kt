/*
 * Runnable that defers Selectors.Utils.delegateSelectorInMain, using the key, main fragment, size
 * and delegation mode fixed at construction.
 */
package com.bravotec.paplib.ui

internal class SelectorsUtilsLambda14(
    private val key: String,
    private val main: FragmentMain,
    private val size: Int,
    private val mode: FragmentMain.DelegationMode
) : Runnable {
    override fun run() {
        Selectors.Utils.delegateSelectorInMain(key, main, size, mode)
    }
}
