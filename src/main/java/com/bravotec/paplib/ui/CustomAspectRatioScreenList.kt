/*
 * Shows the activity's ratios as a scrollable list, or a centered message when there are none.
 * Each row gets a delete callback that only stores its ratio in deleteTarget, so the actual
 * removal happens wherever that state is read.
 */
package com.bravotec.paplib.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravotec.paplib.R
import com.bravotec.paplib.model.CustomAspectRatio

internal class CustomAspectRatioScreenList(
    private val activity: CustomAspectRatioActivity,
    private val deleteTarget: MutableState<CustomAspectRatio?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // An empty list shows only the message, so the footer appears only when at least one ratio
        // exists.
        if (activity.ratios.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    activity.getString(R.string.custom_aspect_ratios_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Rows are ordered by ascending preference, and sortedBy is stable, so ratios with
                // equal preference keep their stored order.
                val sorted = activity.ratios.sortedBy { it.preference }
                items(sorted.size) { i ->
                    val ratio = sorted[i]
                    // Each lambda captures its own row's ratio, so tapping delete on a row marks
                    // exactly that ratio.
                    activity.RatioItem(ratio, onDelete = { deleteTarget.value = ratio })
                }
                item { CustomAspectRatioListFooter() }
            }
        }
    }
}
