/*
 * Builds a tritone effect whose filter factory creates an NToneGL tritone from the model's
 * pre-filter, using Color.YELLOW and an RGB(128, 192, 255) color with fixed numeric settings. Init
 * links the color, intensity, saturation and normalize properties to this effect.
 */
package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.NToneGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters

class TriToneGL(model: Model) : DynamicEffectType(
    "TriTone",
    {
        NToneGL.createTritone(
            model.preFilter, 100F, 20F, 100F, Color.YELLOW, Color.rgb(128, 192, 255)
        )
    },
    Parameters.INTENSITY, Parameters.SATURATION, Parameters.NORMALIZE, Parameters.COLOR1A, Parameters.COLOR2A
) {

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "normalize", "this")
    }
}
