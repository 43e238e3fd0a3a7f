package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Emphasize with three chosen colors; the filter class shares this effect's simple name, so it is
 * referenced by its full name.
 */
class Emphasize3GL(model: Model) : DynamicEffectType("Emphasize 3",
    Generator {
        com.bravotec.paplib.filter.color.Emphasize3GL.create(model.preFilter, 100f, 50f,
            Color.RED, Color.GREEN, Color.BLUE)
    },
    Parameters.INTENSITY, Parameters.SATURATION, Parameters.TOLERANCE, Parameters.HARDNESS,
    Parameters.COLOR1A, Parameters.COLOR2A, Parameters.COLOR3A) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "tolerance", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "color", "this")
    }
}
