/*
 * Defines the "Patchwork Streak" glitch effect on LocusEffectType, with a StreakDichotomic filter
 * built from model.preFilter. The count descriptor depends on model.settings.hasDev(). That call
 * is evaluated once, when the constructor runs, so a later settings change does not alter an
 * existing instance. Unlike the window-mode effects, it registers translation and scaling on
 * ScaleAndPanShape, checks "moveAndScaleShape" and calls setPro() last.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Glitch effect "Patchwork Streak", built on [com.bravotec.paplib.filter.glitch.StreakDichotomic]
 */
class StreakDichotomic(model: Model, fragment: FragmentMain) : LocusEffectType(
        model,
        fragment,
        "Patchwork Streak",
        Generator { com.bravotec.paplib.filter.glitch.StreakDichotomic.create(model.preFilter, 20f, .04f, 0f, 0f) },
        Parameters.Utils_2.MODE_0_10,
        if (model.settings.hasDev()) Parameters.Utils_2.COUNT_1_100 else Parameters.Utils_2.COUNT_1_10,
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus",
        "moveAndScaleShape") {

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "regularity", "this")
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false);
        // "moveAndScaleShape" is the second option string given to the superclass, and it pairs
        // with the ScaleAndPanShape delegation above.
        addChecked("moveAndScaleShape")
        setPro()
    }

}
