/*
 * Wraps the median filter as an effect whose intensity and dampening controls both bind to the
 * filter itself.
 */
package com.bravotec.paplib.effect.enhance

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class MedianGL(model: Model) : DynamicEffectType(
    "Median",
    Generator {
        /**
         * Fully qualified because this class shares the name MedianGL.
         */
        com.bravotec.paplib.filter.color.MedianGL.createWithIntensity(model.preFilter, 5f)
    },
    Parameters.INTENSITY, Parameters.DAMPENING) {
    init{
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
    }
}
