/*
 * Builds the items of the menu that picks which parameter the live preview animates: a "None"
 * item, then one item per activity.availableParameters. Each click hands the choice to
 * selectAnimationParam first and then closes the menu by clearing showAnimMenu.
 */
package com.bravotec.paplib.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravotec.paplib.engine.AnimatedParameter

/**
 * Animation parameter dropdown menu content: a "None" option followed by
 * one entry per available parameter.
 */
@Composable
internal fun ColumnScope.LivePreviewDropdownContent(
    activity: LivePreviewActivity,
    currentParam: AnimatedParameter?,
) {
    DropdownMenuItem(
        text = { Text("None") },
        onClick = {
            activity.selectAnimationParam(null)
            activity.showAnimMenu = false
        },
        leadingIcon = {
            Check(false)
        }
    )

    // Items follow the order of availableParameters, and a parameter's check mark is shown when it
    // equals currentParam.
    for (param in activity.availableParameters) {
        DropdownMenuItem(
            text = { AnimationParamTitle(param) },
            onClick = {
                activity.selectAnimationParam(param)
                activity.showAnimMenu = false
            },
            leadingIcon = {
                Check(param == currentParam)
            }
        )
    }
}
