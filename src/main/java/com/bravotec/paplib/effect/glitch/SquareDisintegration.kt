/*
 * Defines the "Disintegrate" glitch effect on LocusEffectType, which also receives the fragment.
 * The superclass gets the name, a generator for a SquareDisintegration filter, seven parameter
 * descriptors and the "moveAndScale" option. Kotlin runs the init block after that constructor.
 * The block binds eleven filter argument names to the model and then sets up window translation
 * and scaling.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Glitch effect "Disintegrate", built on [com.bravotec.paplib.filter.glitch.SquareDisintegration]
 */
class SquareDisintegration(model: Model, fragment: FragmentMain) : LocusEffectType(
        model,
        fragment,
        "Disintegrate",
        Generator {
            /**
             * The lambda reads model.preFilter only when it is invoked, so each filter is built on
             * the pre-filter the model holds at that moment, with these fixed numeric arguments.
             */
            com.bravotec.paplib.filter.glitch.SquareDisintegration.create(model.preFilter, 10, 100f, 50f, 15f, 15f, 0f, 100f, 100f)
        },
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.DAMPENING_RELATIVE,
        Parameters.Utils_2.ANGLE,
        Parameters.Utils_2.COLOR1A_PRO,
        Parameters.Utils_2.MODEL_ANGLE,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.RANDOMSEED,
        "moveAndScale") {

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")
        applySetRefAction(model, "pixelation", "this")
        applySetRefAction(model, "dampening", "this")
        // The true flag here matches the one passed to addScaling below. The trailing names add
        // model_scale and model_angle to the x and y keys.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true);
        addChecked("moveAndScale")
    }
}
