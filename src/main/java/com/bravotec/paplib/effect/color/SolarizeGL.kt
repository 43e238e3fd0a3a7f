/*
 * Builds the solarize effect by wrapping model.preFilter in the solarize filter with fixed
 * starting values. It then routes intensity, dampening and the solarize mode setting to that
 * filter and marks the effect with setPro.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class SolarizeGL(model: Model) : DynamicEffectType("Solarize", Generator {
    com.bravotec.paplib.filter.color.SolarizeGL.create(model.preFilter, 100f, 50f, 0f, 0)
    }, Parameters.INTENSITY, Parameters.DAMPENING, Parameters.OFFSET, Parameters.SOLARIZE_MODE)
{
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "solarize", "this")
        setPro()
    }
}
