/*
 * Builds a selective saturation effect by wrapping model.preFilter in PerHueSaturationGL, driven
 * by a hue, saturation in and out, a tolerance and a hardness. All four model settings below go
 * straight to that filter.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.PerHueSaturationGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class SelectiveSaturationGL(model: Model) : DynamicEffectType("Selective saturation", Generator {
    PerHueSaturationGL.create(model.preFilter, 0f, 10f, -100f, 20f, 50f)},
        Parameters.HUE, Parameters.SATURATION_IN, Parameters.SATURATION_OUT,
        Parameters.TOLERANCE, Parameters.HARDNESS, "hue")
{
    init {
        applySetRefAction(model, "tolerance", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "hue", "this")
    }
}
