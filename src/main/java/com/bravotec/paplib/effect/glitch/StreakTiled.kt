/*
 * Defines the "Tiled Streaks" locus effect. Its generator wraps the model's preFilter in the
 * tiled-streak filter, created with 0f, 10f and 100f. The init block calls applySetRefAction on
 * eight names with "this" as the target and attaches ScaleAndPanShape pan and zoom. It then marks
 * the effect with setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class StreakTiled(model: Model, fragment: FragmentMain) : LocusEffectType(
    model, fragment, "Tiled Streaks",
    Generator { com.bravotec.paplib.filter.glitch.StreakTiled.create(model.preFilter, 0f, 10f, 100f) },
    Parameters.BALANCE,
    Parameters.RANDOMSEED,
    Parameters.REGULARITY,
    Parameters.MODEL_ANGLE,
    Parameters.LOCUS_MODE_WITH_CD,
    "moveAndScaleLocus", "moveAndScaleShape"
) {

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "regularity", "this")
        // The Window-mode effects in this package pass only x and y names with a false flag. This
        // shape-mode translation instead passes true and also receives model_scale and
        // model_angle.
        add2xTranslation(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            "model_x",
            "model_y",
            true,
            "model_scale",
            "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        // "moveAndScaleShape", the second mode named in the constructor, is the one that starts
        // checked.
        addChecked("moveAndScaleShape")

        setPro()
    }
}
