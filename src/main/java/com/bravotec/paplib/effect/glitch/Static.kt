/*
 * Defines a "Static" glitch effect on LocusEffectType. Its generator creates a Static filter from
 * model.preFilter with three fixed numbers. The superclass gets six parameter descriptors and two
 * option strings, "moveAndScale" and "moveAndScaleLocus". The init block binds five filter
 * argument names to the model, registers window translation and scaling with the flag false, and
 * checks the first option string.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Glitch effect "Static", built on [com.bravotec.paplib.filter.glitch.Static]
 */
class Static(model: Model, fragment: FragmentMain) : LocusEffectType(
        model,
        fragment,
        "Static",
        Generator { com.bravotec.paplib.filter.glitch.Static.create(model.preFilter, 0.1f, 0.1f, 0f) },
        Parameters.Utils_2.INTENSITY,
        Parameters.Utils_2.THICKNESS,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScale",
        "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "random", "this")
        // Only the x and y keys are given here; no scale or angle key follows the flag.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")
    }

}
