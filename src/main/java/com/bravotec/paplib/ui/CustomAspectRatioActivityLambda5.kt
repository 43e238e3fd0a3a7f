/*
 * Composable function object that renders one RatioItem for the captured ratio and onDelete
 * callback. It uses the Composer supplied at call time and the flags captured at construction.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.bravotec.paplib.model.CustomAspectRatio

internal class CustomAspectRatioActivityLambda5(
    private val activity: CustomAspectRatioActivity,
    private val ratio: CustomAspectRatio,
    private val onDelete: () -> Unit,
    private val flags: Int
): Function2<Composer, Int, Unit> {

    @Composable
    override fun invoke(p1: Composer, p2: Int) {
        activity.RatioItem(ratio, onDelete, p1, flags)
    }
}
