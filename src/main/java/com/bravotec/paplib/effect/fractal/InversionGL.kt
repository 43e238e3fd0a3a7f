/*
 * Defines the "Inversion" effect. Its generator builds a CircleInversionGL filter from the model's
 * preFilter only when the generator is invoked, not when the effect is constructed. The init block
 * then runs applySetRefAction for three model keys and wires window gestures to the model position
 * and scale.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.distort.CircleInversionGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class InversionGL(model: Model)
    : DynamicEffectType(
        "Inversion",
        Generator<Filter> { CircleInversionGL.create(model.preFilter, 0f, 0f, 1f, -100f, 20f) },
        Parameters.Utils_2.INTENSITY_RELATIVE,Parameters.Utils_2.ASPECT_RATIO,"moveAndScale") {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        // model_x/model_y and, on the next line, model_scale are all bound in Window mode, so one
        // gesture set drives the model's position and size.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        addChecked("moveAndScale")
    }
}
