/*
 * Composable function object that renders the activity's CustomAspectRatioContent with the
 * Composer given at call time and the flags captured at construction.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class CustomAspectRatioActivityLambda4(
    private val activity: CustomAspectRatioActivity,
    private val flags: Int
): Function2<Composer, Int, Unit> {

    @Composable
    override fun invoke(
        p1: Composer,
        p2: Int
    ) {
        activity.CustomAspectRatioContent(p1, flags)
    }
}
