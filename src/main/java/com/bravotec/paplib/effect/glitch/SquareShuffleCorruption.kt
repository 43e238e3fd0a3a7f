/*
 * Defines the "Corrupt 6" glitch effect on LocusEffectType. Its generator creates a
 * SquareShuffleCorruption filter from model.preFilter. It passes the same numeric arguments,
 * parameter descriptors and argument bindings as the Disintegrate effect. Kotlin runs the init
 * block after the superclass constructor has received the name, generator and descriptors. The
 * block binds eleven argument names to the model, then registers window translation and scaling
 * with the flag true and checks "moveAndScale".
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Glitch effect "Corrupt 6", built on [com.bravotec.paplib.filter.glitch.SquareShuffleCorruption]
 */
class SquareShuffleCorruption(model: Model, fragment: FragmentMain) : LocusEffectType(
        model,
        fragment,
        "Corrupt 6",
        Generator {
            /**
             * model.preFilter is read when the lambda runs, not when the effect is constructed.
             */
            com.bravotec.paplib.filter.glitch.SquareShuffleCorruption.create(model.preFilter, 10, 100f, 50f, 15f, 15f, 0f, 100f, 100f)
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
        // model_scale and model_angle are listed here along with the x and y keys, and the same
        // true flag goes to addScaling.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true);
        addChecked("moveAndScale")
    }
}
