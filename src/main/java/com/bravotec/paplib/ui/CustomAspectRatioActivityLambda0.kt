/*
 * Wraps a call to the activity's AddRatioDialog as a composable function object. It passes the
 * captured ratio list, dismiss and add callbacks, the Composer supplied at call time, and the
 * flags value fixed at construction.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.bravotec.paplib.model.CustomAspectRatio

internal class CustomAspectRatioActivityLambda0(
    private val activity: CustomAspectRatioActivity,
    private val existingRatios: List<CustomAspectRatio>,
    private val onDismiss: () -> Unit,
    private val onAdd: (String, Float, Boolean) -> Unit,
    private val flags: Int
) : Function2<Composer, Int, Unit> {

    @Composable
    override fun invoke(
        p1: Composer, p2: Int
    ) {
        activity.AddRatioDialog(existingRatios, onDismiss, onAdd , p1, flags)
    }
}
