/*
 * Defines the directional blur effect, marked pro by setPro. It exposes intensity and an angle
 * control bound through "phase", both applied to the generated filter, and has no gesture
 * handling.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class DirectionalBlur(model: Model, fragment: FragmentMain) :
    DynamicEffectType("Directional Blur",
        Generator { com.bravotec.paplib.filter.blur.DirectionalBlur.create(model.preFilter, 20f) },
        Parameters.INTENSITY, Parameters.MODEL_ANGLE) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        setPro()
    }
}
