/*
 * Renders a floating action button whose click sets showAddDialog to true, leaving whatever
 * observes that state to open the add dialog.
 */
package com.bravotec.paplib.ui

import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CustomAspectRatioScreenFab(
    private val showAddDialog: MutableState<Boolean>,
    private val activity: CustomAspectRatioActivity,
) {
    @Composable
    operator fun invoke() {
        FloatingActionButton(onClick = { showAddDialog.value = true }) {
            CustomAspectRatioScreenFabContent(activity)
        }
    }
}
