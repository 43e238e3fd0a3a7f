/*
 * Defines the "Halftone" effect, built from the model's pre-filter output with the "RGB_GRID" mode
 * string, and binds phase, color, count, smoothen and halftone to that filter. It does not call
 * setPro.
 */
package com.bravotec.paplib.effect.style

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.structural.Halftone
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters

class ColorHalftone(model: Model) : DynamicEffectType(
    "Halftone",
    { Halftone.create(model.preFilter, "RGB_GRID") },
    Parameters.Utils.COLOR_HALFTONE_MODES,
    Parameters.Utils.RESOLUTION_AS_COUNT,
    Parameters.Utils.ANGLE_PRO,
    Parameters.Utils.COLOR1A,
    Parameters.Utils.COLOR2A
) {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "smoothen", "this")
        applySetRefAction(model, "halftone", "this")
    }
}
