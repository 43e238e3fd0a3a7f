/*
 * Wraps a GL median filter of the pre-filtered image, starting at intensity 5, and binds the
 * intensity control directly to that filter.
 */
package com.bravotec.paplib.effect.enhance

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters

class Median(model: Model) : DynamicEffectType(
    "Median",
    { com.bravotec.paplib.filter.color.MedianGL.createWithIntensity(model.preFilter, 5f)
    },
    Parameters.Utils_2.INTENSITY
) {
    init {
        applySetRefAction(model, "intensity", "this")
    }
}
