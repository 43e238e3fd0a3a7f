/*
 * Builds a selective brightness effect by wrapping model.preFilter in PerHueBrightnessGL. The
 * filter is driven by a hue, brightness in and out, a tolerance and a hardness. The init block
 * routes each model setting to the filter itself and then marks the effect with setPro.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.PerHueBrightnessGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class SelectiveBrightnessGL(model: Model) : DynamicEffectType("Selective brightness", Generator {
        PerHueBrightnessGL.create(model.preFilter, 0f, 20f, -10f, 20f, 30f)
                             }, Parameters.HUE, Parameters.BRIGHTNESS_IN, Parameters.BRIGHTNESS_OUT,
                             Parameters.TOLERANCE, Parameters.HARDNESS, "hue")
{
    init {
        applySetRefAction(model, "brightness", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "tolerance", "this")
        applySetRefAction(model, "hue", "this")
        setPro()
    }
}
