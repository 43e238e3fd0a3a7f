/*
 * Defines the "Streak/Expand" glitch effect on LocusEffectType. A generator makes a StreakExpandGL
 * filter from model.preFilter with one fixed number, and the superclass gets three parameter
 * descriptors and two option strings. The init block binds phase and aspect_ratio to the model,
 * then registers window translation and scaling with the flag false.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Glitch effect "Streak/Expand", built on [com.bravotec.paplib.filter.glitch.StreakExpandGL]
 */
class StreakExpandGL(model: Model, framgent: FragmentMain) : LocusEffectType(
        model,
        framgent,
        "Streak/Expand",
        Generator { com.bravotec.paplib.filter.glitch.StreakExpandGL.create(model.preFilter, .1f) },
        Parameters.Utils_2.ASPECT_RATIO,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScale",
        "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false);
        addChecked("moveAndScale")
    }

}
