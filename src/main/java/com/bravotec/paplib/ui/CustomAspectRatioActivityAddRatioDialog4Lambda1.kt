/*
 * Acts as a String change callback that passes each new ratio text, with both captured states, to
 * updateRatioText.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.MutableState

internal class CustomAspectRatioActivityAddRatioDialog4Lambda1(
    private val name: MutableState<String>,
    private val ratioText: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        updateRatioText(name, ratioText, p1)
    }
}
