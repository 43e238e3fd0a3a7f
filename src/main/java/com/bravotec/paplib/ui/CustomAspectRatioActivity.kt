/*
 * Lets the user view, add and delete custom aspect ratios that are read by CustomAspectRatio.load
 * and written by CustomAspectRatio.save. onCreate fills the observable ratios list once.
 * CustomAspectRatioScreen then shows each entry as a RatioItem card, opens AddRatioDialog from the
 * floating button, and opens a confirm dialog from each delete icon. Every add or delete changes
 * ratios in place and then saves a copy of the whole list. Entered values are inverted before they
 * are stored. A primary entry and its reciprocal partner are linked only by value and name prefix,
 * and removeWithReciprocal uses that link to delete both together.
 */
package com.bravotec.paplib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravotec.paplib.R
import com.bravotec.paplib.model.CustomAspectRatio
import kotlin.math.abs

class CustomAspectRatioActivity : ComponentActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Launches with the caller's context and no extras, because the screen reads
            // everything it needs from storage in onCreate.
            context.startActivity(Intent(context, CustomAspectRatioActivity::class.java))
        }

        /**
         * Two entries count as a pair when the second's ratio is within 0.001 of the first's
         * inverse and its name begins with the first's name. For example, a primary at 0.5 expects
         * about 2.0, so 2.0005 matches but 2.01 does not.
         */
        private fun isReciprocalPair(primary: CustomAspectRatio, reciprocal: CustomAspectRatio): Boolean {
            val expected = 1f / primary.ratio
            return abs(reciprocal.ratio - expected) < 0.001f && reciprocal.name.startsWith(primary.name)
        }

        /**
         * Removes target and at most one partner: a reciprocal target takes the first matching
         * primary with it, and a primary target takes the first matching reciprocal. The partner
         * is looked up before target is removed, and if none matches, only target is removed.
         */
        private fun removeWithReciprocal( ratios: MutableList<CustomAspectRatio>, target: CustomAspectRatio) {
            if (target.isReciprocal) {
                val primary = ratios.firstOrNull { !it.isReciprocal && isReciprocalPair(it, target) }
                ratios.remove(target)
                primary?.let { ratios.remove(it) }
            } else {
                val reciprocal = ratios.firstOrNull { it.isReciprocal && isReciprocalPair(target, it) }
                ratios.remove(target)
                reciprocal?.let { ratios.remove(it) }
            }
        }
    }

    /**
     * Snapshot-backed list, so adding or removing entries recomposes the screen; it is the
     * in-memory copy that each save writes out.
     */
    private val ratios = mutableStateListOf<CustomAspectRatio>()

    // Preset ratios
    private val presets = listOf(
        Preset("A4", 0.7071f),
        Preset("Letter", 0.7727f),
        Preset("Legal", 0.6071f),
        Preset("Phi", 1.618f),
        Preset("Cinema", 2.39f),
        Preset("Ultra-wide", 2.3333f),
        Preset("5:7", 0.7143f)
    )

    /**
     * Name and value pair offered in the dialog's preset menu; the value is put into the ratio
     * field as text and is inverted on add just like typed input.
     */
    private data class Preset(val name: String, val ratio: Float)

    @Composable
    private fun AddRatioDialog(
        existingRatios: List<CustomAspectRatio>,
        onDismiss: () -> Unit,
        onAdd: (name: String, ratio: Float, addReciprocal: Boolean) -> Unit
    ) {
        // These states live only while the dialog is in composition, so each time it reopens the
        // fields start empty and the reciprocal checkbox starts checked.
        var name by remember { mutableStateOf("") }
        var ratioText by remember { mutableStateOf("") }
        var addReciprocal by remember { mutableStateOf(true) }
        var presetMenuExpanded by remember { mutableStateOf(false) }
        var selectedBasePreset by remember { mutableStateOf<String?>(null) }

        // Null while the text does not parse as a float, which hides the preview and makes the add
        // button do nothing.
        val ratioValue = ratioText.toFloatOrNull()

        val fullName = if (name.isBlank()) "" else {
            // Values above 1 get the " (P)" suffix, while 1, anything below it and unparseable
            // text get " (L)".
            val orientationSuffix = if ((ratioValue ?: 0f) > 1f) " (P)" else " (L)"

            // render base name as ratio string if it matches pattern A:B
            val nameDisplay = if (name.matches(Regex("""\d+:\d+"""))) {
                // A name of the form digits:digits is shown with its sides swapped and no suffix,
                // so "5:7" previews as "7:5".
                val parts = name.split(":")
                (parts[1] + ":" + parts[0])
            } else {
                "$name$orientationSuffix"
            }

            nameDisplay
        }

        var aspectRatio: Float? = null
        // The preview shows the inverse of the typed value, which is the same number onAdd
        // receives; zero and negative values leave it null. Example: typing 1.618 previews about
        // 0.618.
        if (ratioValue != null && ratioValue > 0f) {
              aspectRatio = 1f / ratioValue
        }

        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(getString(R.string.custom_aspect_ratio_add)) },
            text = {
                Column {
                    Box {
                        TextButton(onClick = { presetMenuExpanded = true }) {
                            // Shows the name of the last chosen preset, or an ellipsis before any
                            // choice.
                            Text(selectedBasePreset ?: "…")
                        }
                        DropdownMenu(
                            expanded = presetMenuExpanded,
                            onDismissRequest = { presetMenuExpanded = false }
                        ) {
                            // Choosing a preset overwrites both the name and the ratio text; for
                            // example, 5:7 sets ratioText to "0.7143". Later edits to either field
                            // leave the preset label on the button unchanged.
                            presets.forEach { preset ->
                                DropdownMenuItem(
                                    text = { Text(preset.name) },
                                    onClick = {
                                        selectedBasePreset = preset.name
                                        name = preset.name
                                        ratioText = preset.ratio.toString()
                                        presetMenuExpanded = false
                                    }
                                )
                            }
                        }
                    }
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = ratioText,
                        onValueChange = { ratioText = it },
                        singleLine = true
                    )
                    Checkbox(
                        checked = addReciprocal,
                        onCheckedChange = { addReciprocal = it }
                    )
                    // The preview needs both a non-blank name and a positive parsed value.
                    if (fullName.isNotEmpty() && aspectRatio != null) {
                        Text("$fullName: $aspectRatio")
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    val value = ratioText.toFloatOrNull()
                    if (value != null && value > 0f && name.isNotBlank() &&
                        existingRatios.none { it.name == name }
                    ) {
                        // Validation is redone from the raw fields at click time: a positive
                        // value, a non-blank name, and no existing entry with exactly this name.
                        // Failing input does nothing and leaves the dialog open, and on success
                        // the caller closes it. The plain name, not the preview text, is passed
                        // on.
                        onAdd(name, 1f / value, addReciprocal)
                    }
                }) {
                    Text(getString(R.string.custom_aspect_ratio_add))
                }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(android.R.string.cancel))
                }
            }
        )
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CustomAspectRatioScreen() {
        // Visibility of the add dialog, and the entry waiting for delete confirmation; a non-null
        // deleteTarget is what shows the confirm dialog.
        var showAddDialog by remember { mutableStateOf(false) }
        var deleteTarget by remember { mutableStateOf<CustomAspectRatio?>(null) }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(getString(R.string.custom_aspect_ratios_title)) },
                    navigationIcon = {
                        IconButton(onClick = { finish() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = null)
                        }
                    },
                )
            },

            floatingActionButton = {
                FloatingActionButton(onClick = { showAddDialog = true }) {
                    Icon(Icons.Default.Add, contentDescription = getString(R.string.custom_aspect_ratio_add))
                }
            },

            content = { contentPadding ->

                Column(modifier = Modifier.padding(contentPadding)) {
                    // Existing custom ratios
                    ratios.forEach { ratio ->
                        RatioItem(ratio, onDelete = { deleteTarget = ratio })
                    }
                }
            })

        // Add ratio dialog
        if (showAddDialog) {
            // Receives a copy of ratios for the duplicate-name check. On add, the primary entry is
            // appended first and its reciprocal right after it, then the whole list is saved
            // before the dialog closes.
            AddRatioDialog(
                existingRatios = ratios.toList(),
                onDismiss = { showAddDialog = false },
                onAdd = { name, ratio, addReciprocal ->
                    val entry = CustomAspectRatio(ratio, name, false)
                    ratios += entry

                    if (addReciprocal) {
                        ratios += entry.createReciprocal()
                    }

                    CustomAspectRatio.save(this@CustomAspectRatioActivity, ratios.toList())
                    showAddDialog = false
                }
            )
        }

        // Confirming removes the target together with any matched partner and saves the remaining
        // list; cancelling or dismissing only clears deleteTarget.
        deleteTarget?.let { target ->
            AlertDialog(
                onDismissRequest = { deleteTarget = null },
                title = { Text(getString(R.string.custom_aspect_ratios_title)) },
                text = { Text(getString(R.string.custom_aspect_ratio_delete_confirm, target.name)) },
                confirmButton = {
                    Button(
                        onClick = {
                            removeWithReciprocal(ratios, target)
                            CustomAspectRatio.save(this@CustomAspectRatioActivity, ratios.toList())
                            deleteTarget = null
                        }
                    ) {
                        Text(getString(android.R.string.ok))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { deleteTarget = null }) {
                        Text(stringResource(android.R.string.cancel))
                    }
                }
            )
        }
    }

    @Composable
    fun RatioItem(ratio: CustomAspectRatio, onDelete: () -> Unit) {
        Card(
            modifier = Modifier
                .fillMaxWidth(),
            colors = CardDefaults.cardColors()
        )  {
            val isReciprocal = ratio.isReciprocal

            // Reciprocal rows show "1:" plus the inverse of the stored value to two decimals, so a
            // stored 0.5 reads "1:2.00". The format follows the default locale, so the separator
            // may be a comma. Primary rows show their stored name.
            val displayName = if (isReciprocal) {
                "1:${String.format("%.2f", 1f / ratio.ratio)}"
            } else {
                ratio.name
            }

            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the text take the remaining width, so the delete icon stays at
                // the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = displayName,
                        style = MaterialTheme.typography.titleMedium,
                        color = if (isReciprocal) {
                            // Reciprocal entries are tinted with the primary color to set them
                            // apart from primary entries.
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        }
                    )
                }
                // The icon removes nothing by itself; onDelete only records this entry as
                // deleteTarget in the screen.
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = null)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loaded before setContent so the first composition already has the stored entries.
        // Because the list is an activity field, a recreated activity loads it again from storage.
        ratios += CustomAspectRatio.load(this@CustomAspectRatioActivity)

        setContent {
            MaterialTheme {
                CustomAspectRatioScreen()
            }
        }
    }
}
