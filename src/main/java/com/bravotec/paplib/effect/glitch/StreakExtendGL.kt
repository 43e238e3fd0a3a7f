/*
 * Defines the "Streak/Extend" glitch effect on LocusEffectType, with a StreakExtendGL filter built
 * from model.preFilter and two fixed numbers. Four parameter descriptors and two option strings go
 * to the superclass. The init block binds four filter argument names to the model and registers
 * window translation and scaling with the flag false. It then checks "moveAndScale", the first of
 * those option strings.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Glitch effect "Streak/Extend", built on [com.bravotec.paplib.filter.glitch.StreakExtendGL]
 */
class StreakExtendGL(model: Model, framgent: FragmentMain) : LocusEffectType(
        model,
        framgent,
        "Streak/Extend",
        Generator { com.bravotec.paplib.filter.glitch.StreakExtendGL.create(model.preFilter, .3f, 0f) },
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils_2.LENGTH,
        Parameters.Utils_2.SHADOWS,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScale",
        "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "length", "this")
        applySetRefAction(model, "shadows", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false);
        addChecked("moveAndScale")
    }

}
