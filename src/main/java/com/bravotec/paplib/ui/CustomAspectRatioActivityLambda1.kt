/*
 * Zero-argument callback that passes the captured Boolean state to hideAddRatioDialog.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.MutableState

internal class CustomAspectRatioActivityLambda1(
    private val state: MutableState<Boolean>
): Function0<Unit> {
    override fun invoke() {
        hideAddRatioDialog(state)
    }
}
