/*
 * Shows a back-arrow icon button that finishes the given activity when tapped; the icon has no
 * content description for accessibility services.
 */
package com.bravotec.paplib.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun CustomAspectRatioBackButton(activity: CustomAspectRatioActivity) {
    IconButton(onClick = {
        activity.finish()
    }) {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
