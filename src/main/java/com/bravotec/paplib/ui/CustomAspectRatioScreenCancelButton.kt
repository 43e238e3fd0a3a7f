/*
 * Renders a text button whose click sets the shared deleteTarget state to null, dismissing the
 * pending deletion without touching the stored ratios.
 */
package com.bravotec.paplib.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bravotec.paplib.model.CustomAspectRatio

internal class CustomAspectRatioScreenCancelButton(
    private val deleteTarget: MutableState<CustomAspectRatio?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { deleteTarget.value = null }) {
            CustomAspectRatioCancelLabel()
        }
    }
}
