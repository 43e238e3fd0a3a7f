/*
 * Draws one clickable rounded chip per entry in the activity's presets inside a FlowRow, which
 * wraps the chips onto new lines. Clicking a chip fills the dialog's shared name and ratio states
 * from that preset and clears both error states, so an earlier rejection no longer shows its
 * message.
 */
package com.bravotec.paplib.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Locale

internal class CustomAspectRatioActivityAddRatioDialog411(
    private val activity: CustomAspectRatioActivity,
    private val name: MutableState<String>,
    private val ratioText: MutableState<String>,
    private val nameError: MutableState<Boolean>,
    private val ratioError: MutableState<String?>,
) : Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(
        p1: FlowRowScope,
        p2: Composer,
        p3: Int
    ) {
        for (preset in activity.presets) {
            Surface(
                modifier = Modifier.clickable {
                    name.value = preset.name
                    // Locale.ROOT keeps a period as the decimal mark, so the text parses back with
                    // toFloatOrNull; a ratio of 1.5 becomes 1.5000.
                    ratioText.value = "%.4f".format(Locale.ROOT, preset.ratio)
                    nameError.value = false
                    ratioError.value = null
                },
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
                border = BorderStroke(
                    1.dp,
                    MaterialTheme.colorScheme.outline
                ),
                content = CustomAspectRatioActivityPresetContent(preset)
            )
        }
    }
}
