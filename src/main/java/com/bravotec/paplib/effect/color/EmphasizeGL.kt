package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Keeps the colors near one chosen color and desaturates the rest; the filter class shares this
 * effect's simple name, so it is referenced by its full name.
 */
class EmphasizeGL(model: Model) : DynamicEffectType("Emphasize",
    Generator { com.bravotec.paplib.filter.color.EmphasizeGL.create(model.preFilter, 100f, 50f, Color.RED) },
    Parameters.INTENSITY, Parameters.SATURATION, Parameters.TOLERANCE, Parameters.COLOR1A) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "tolerance", "this")
        applySetRefAction(model, "color", "this")
    }
}
