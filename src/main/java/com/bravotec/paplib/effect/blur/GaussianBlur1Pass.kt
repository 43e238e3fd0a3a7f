/*
 * Defines a single-pass Gaussian blur over the model's pre-filter. Intensity is its only control
 * and its only binding, and there is no gesture handling or pro marking.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.blur.GaussianBlurOnePass2
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class GaussianBlur1Pass(model: Model, fragment: FragmentMain) :
    DynamicEffectType("Gaussian Blur 1P",
        Generator { GaussianBlurOnePass2.create(model.preFilter, 1f) },
        Parameters.INTENSITY) {

    init {
        applySetRefAction(model, "intensity", "this")
    }
}
