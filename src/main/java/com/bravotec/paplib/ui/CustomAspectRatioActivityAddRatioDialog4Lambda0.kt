/*
 * Acts as a String change callback that passes each new name text, with both captured states, to
 * updateName.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.MutableState

internal class CustomAspectRatioActivityAddRatioDialog4Lambda0(
    private val name: MutableState<String>,
    private val ratioText: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        updateName(name, ratioText, p1)
    }
}
