/*
 * Sets up the "Datamosh" effect. Its generator builds the glitch Datamosh filter from the model's
 * pre-filter with no other arguments. The init block binds five parameter names, wires Window
 * panning and scaling to the model_ keys and checks "moveAndScale".
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * LocusEffectType for Datamosh.
 *
 * @param model The model this effect is applied on.
 * @param fragment The fragment used to display this effect.
 */
class Datamosh(model: Model, fragment: FragmentMain)
    : LocusEffectType(model, fragment,
    "Datamosh",
    Generator { com.bravotec.paplib.filter.glitch.Datamosh.create(model.preFilter) },
    Parameters.Utils.INTENSITY,
    Parameters.Utils.COUNT_1_32,
    Parameters.Utils.RANDOMSEED,
    Parameters.Utils.BALANCE,
    Parameters.Utils.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus", "moveAndScale") {
    // The bindings run intensity, count, random and balance, then aspect_ratio.
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // Giving model_scale to the translation means both Window calls share the key that the
        // scaling call below changes, and both calls take true.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
