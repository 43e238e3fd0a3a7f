/*
 * Zero-argument callback that passes the captured Boolean state to toggleAddRatioDialog.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.MutableState

internal class CustomAspectRatioActivityLambda3(
    private val state: MutableState<Boolean>
): Function0<Unit> {
    override fun invoke() {
        toggleAddRatioDialog(state)
    }
}
