/*
 * Renders a delete button that removes target from the activity's ratios, saves the remaining
 * list, and then clears deleteTarget.
 */
package com.bravotec.paplib.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bravotec.paplib.model.CustomAspectRatio

internal class CustomAspectRatioScreenConfirmButton(
    private val activity: CustomAspectRatioActivity,
    private val target: CustomAspectRatio,
    private val deleteTarget: MutableState<CustomAspectRatio?>,
) {
    @Composable
    operator fun invoke() {
        // Removal comes before the save so that the saved snapshot no longer contains target.
        TextButton(onClick = {
            activity.ratios.remove(target)
            CustomAspectRatio.save(activity, activity.ratios.toList())
            deleteTarget.value = null
        }) { CustomAspectRatioDeleteLabel() }
    }
}
