/*
 * Defines the "Shift" glitch effect as a DynamicEffectType. Its generator builds a ShiftMultiMode
 * filter from model.preFilter, and the lambda reads that property each time it runs. The
 * superclass constructor receives the name, four parameter descriptors and the "moveAndScale"
 * option. Kotlin runs the init block after that constructor. The block binds five filter argument
 * names to the model and registers window-mode translation and scaling on the model_* keys.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Glitch effect "Shift", built on [com.bravotec.paplib.filter.glitch.ShiftMultiMode]
 */
class ShiftMultiMode(model: Model) : DynamicEffectType(
        "Shift",
        Generator { com.bravotec.paplib.filter.glitch.ShiftMultiMode.create(model.preFilter, 1.0f) },
        Parameters.Utils_2.MODE,
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.SCATTER,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        "moveAndScale") {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "scatter", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true);
        // "moveAndScale" is the only option string passed to the superclass.
        addChecked("moveAndScale")
    }

}
