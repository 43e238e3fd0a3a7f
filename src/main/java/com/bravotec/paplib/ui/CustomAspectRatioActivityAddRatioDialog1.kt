/*
 * Provides the add-ratio dialog's confirm button as a composable function object and checks the
 * typed name and ratio when the button is clicked. The click reads MutableState fields shared with
 * the rest of the dialog and writes any failure into nameError or ratioError for display. It calls
 * onAdd with the trimmed name, parsed ratio and addReciprocal flag only when every check passes.
 */
package com.bravotec.paplib.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import com.bravotec.paplib.R
import com.bravotec.paplib.model.CustomAspectRatio

internal class CustomAspectRatioActivityAddRatioDialog1(
    private val activity: CustomAspectRatioActivity,
    private val existingRatios: List<CustomAspectRatio>,
    private val onAdd: (String, Float, Boolean) -> Unit,
    private val name: MutableState<String>,
    private val ratioText: MutableState<String>,
    private val nameError: MutableState<Boolean>,
    private val ratioError: MutableState<String?>,
    private val addReciprocal: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int
    ) {
        TextButton(
            onClick = onClick@{
                val ratioTextValue = ratioText.value
                val nameValue = name.value.trim()
                val ratioValue = ratioTextValue.toFloatOrNull()

                // Validate
                var isValid = true

                if (nameValue.isEmpty()) {
                    nameError.value = true
                    isValid = false
                }

                // Both checks run before deciding, so both errors can show at once. A ratio of
                // 0.05 or unparseable text gets the range error, while 1.7778 beside a stored
                // 1.7777 (0.0001 apart) gets the exists error.
                if (ratioValue == null || ratioValue < 0.1f || ratioValue > 10.0f) {
                    ratioError.value = activity.getString(R.string.custom_aspect_ratio_error_range)
                    isValid = false
                } else if (existingRatios.any { existing ->
                        kotlin.math.abs(existing.ratio - ratioValue) < 0.001f
                    }) {
                    ratioError.value = activity.getString(R.string.custom_aspect_ratio_error_exists)
                    isValid = false
                }

                if (isValid) {
                    // ratioValue is non-null here because isValid stays true only after the range
                    // check passed.
                    onAdd(nameValue, ratioValue!!, addReciprocal.value)
                }
            },
            content = CustomAspectRatioActivityAddRatioDialogContent(activity)
        )
    }
}
