/*
 * Matches the (String, Float, Boolean) onAdd shape and forwards the three values, together with
 * the captured Boolean state, to the activity's addRatio.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.MutableState

internal class CustomAspectRatioActivityLambda2(
    private val activity: CustomAspectRatioActivity,
    private val state: MutableState<Boolean>
): Function3<String, Float, Boolean, Unit> {
    override fun invoke(
        p1: String,
        p2: Float,
        p3: Boolean
    ) {
        activity.addRatio(state, p1, p2, p3)
    }
}
