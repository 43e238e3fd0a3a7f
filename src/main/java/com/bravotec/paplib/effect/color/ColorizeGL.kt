package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Tints the picture with one color; the filter class shares this effect's simple name, so it is
 * referenced by its full name.
 */
class ColorizeGL(model: Model) : DynamicEffectType("Colorize",
    Generator { com.bravotec.paplib.filter.color.ColorizeGL.create(model.preFilter, 75f, 50f, Color.rgb(255, 80, 12)) },
    Parameters.INTENSITY, Parameters.SATURATION, Parameters.COLOR1A) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "color", "this")
    }
}
