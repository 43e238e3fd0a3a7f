/*
 * Renders the body of the dialog for adding a custom aspect ratio. It shows a wrapping row filled
 * by AddRatioDialogFlowRowContent, a name field, a decimal ratio field, an add-reciprocal checkbox
 * and, when it applies, a preview of the reciprocal entry. All input and error values live in
 * MutableState holders passed in by the caller, who can read them once the dialog closes. This
 * composable only ever clears the error states, when the user edits the matching field; it never
 * sets them.
 */
package com.bravotec.paplib.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravotec.paplib.R

/**
 * The activity is used only for string lookups and is passed on to the row and label helpers. A
 * null defaultReciprocal hides the reciprocal preview whatever the checkbox says.
 */
@Composable
fun AddRatioDialogContent(
    activity: CustomAspectRatioActivity,
    defaultReciprocal: Float?,
    suggestedReciprocalName: String,
    nameValue: MutableState<String>,
    ratioTextValue: MutableState<String>,
    nameError: MutableState<Boolean>,
    ratioError: MutableState<String?>,
    addReciprocal: MutableState<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // It receives the same name, ratio and error holders as the fields below, so any
            // change it makes to them appears in those fields on the next recomposition.
            AddRatioDialogFlowRowContent(
                activity,
                nameValue,
                ratioTextValue,
                nameError,
                ratioError
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Name field
        OutlinedTextField(
            value = nameValue.value,
            onValueChange = {
                nameValue.value = it
                nameError.value = false
            },
            modifier = Modifier.fillMaxWidth(),
            label = AddRatioDialogNameLabel(activity),
            singleLine = true,
            isError = nameError.value
        )
        // nameError is a plain flag, and the message comes from a fixed resource. Typing in the
        // name field resets the flag to false, so the message disappears on the first edit.
        if (nameError.value) {
            Text(
                text = activity.getString(R.string.custom_aspect_ratio_error_name),
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Ratio field
        OutlinedTextField(
            value = ratioTextValue.value,
            onValueChange = {
                ratioTextValue.value = it
                ratioError.value = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = AddRatioDialogRatioLabel(activity),
            singleLine = true,
            isError = ratioError.value != null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
        )
        // ratioError carries the message itself. Null means no error, and any non-null text both
        // marks the field as in error and is shown as it is. Editing the ratio resets it to null,
        // and this null check is what makes the non-null assertion below hold.
        if (ratioError.value != null) {
            Text(
                text = ratioError.value!!,
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Add reciprocal checkbox
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Toggling only flips addReciprocal. Name and ratio stay as they are, and the preview
            // below reacts on recomposition.
            Checkbox(
                checked = addReciprocal.value,
                onCheckedChange = {
                    addReciprocal.value = it
                }
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = activity.getString(R.string.custom_aspect_ratio_add_reciprocal),
                fontSize = 14.sp
            )
        }

        // Show reciprocal preview
        if (addReciprocal.value && defaultReciprocal != null && nameValue.value.isNotBlank()
        ) {
            // Shown only when three things are true: the box is checked, a reciprocal value
            // exists, and the name is not blank. A name of only spaces counts as blank. The
            // suggested name and the Float reciprocal are filled into the resource's format
            // arguments.
            Text(
                text = activity.getString(
                    R.string.custom_aspect_ratio_reciprocal_preview,
                    suggestedReciprocalName,
                    defaultReciprocal
                ),
                modifier = Modifier.padding(start = 48.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                fontStyle = FontStyle.Italic
            )
        }
    }
}
