/*
 * Defines the "Streak/Interpolate" locus effect. Its generator wraps the model's preFilter in the
 * streak-interpolation filter, created with 0.1f and 1f. The init block calls applySetRefAction on
 * five names with "this" as the target, then attaches Window-mode pan and zoom.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class StreakInterpolateGL(model: Model, framgent: FragmentMain) : LocusEffectType(
    model, framgent, "Streak/Interpolate",
    Generator { com.bravotec.paplib.filter.glitch.StreakInterpolateGL.create(model.preFilter, 0.1f, 1f) },
    Parameters.COUNT_1_10000,
    Parameters.BALANCE,
    Parameters.LENGTH,
    Parameters.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.LOCUS_MODE_WITH_CD,
    "moveAndScale", "moveAndScaleLocus"
) {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "length", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // Pan and zoom write model_x, model_y and model_scale with the flag false, and
        // "moveAndScale" starts checked.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)

        addChecked("moveAndScale")
    }
}
