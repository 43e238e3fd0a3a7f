package com.bravotec.paplib.ui.purchase

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Free vs Pro comparison row data.
 */
data class ComparisonRow(
    val label: String,
    val freeValue: String,
    val proValue: String,
    val icon: ImageVector? = null
)
