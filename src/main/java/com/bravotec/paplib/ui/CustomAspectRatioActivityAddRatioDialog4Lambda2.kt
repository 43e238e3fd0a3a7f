/*
 * Forwards each new Boolean value, with the captured addReciprocal state, to updateReciprocal.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.MutableState

internal class CustomAspectRatioActivityAddRatioDialog4Lambda2(
    private val addReciprocal: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        updateReciprocal(addReciprocal, p1)
    }
}
