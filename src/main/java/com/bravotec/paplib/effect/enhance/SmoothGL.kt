/*
 * Wraps the smoothing filter, created with 10, as an effect whose radius and dampening controls
 * both bind to that filter.
 */
package com.bravotec.paplib.effect.enhance

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class SmoothGL(model: Model) : DynamicEffectType(
    "Smooth",
    Generator {
        /**
         * Fully qualified because this class is also named SmoothGL.
         */
        com.bravotec.paplib.filter.color.SmoothGL.create(model.preFilter, 10f)
    },
    Parameters.RADIUS, Parameters.DAMPENING) {
    init{
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "dampening", "this")
    }
}
