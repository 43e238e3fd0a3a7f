/*
 * Defines a two-pass Gaussian blur over the model's pre-filter. Intensity is its only control and
 * its only binding, and there is no gesture handling or pro marking.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass2
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class GaussianBlur2Pass(model: Model, fragment: FragmentMain) :
    DynamicEffectType("Gaussian Blur 2P",
        Generator { GaussianBlurTwoPass2.create(model.preFilter, 5f) },
        Parameters.INTENSITY) {

    init {
        applySetRefAction(model, "intensity", "this")
    }
}
