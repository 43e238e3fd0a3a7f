/*
 * Defines the "Streaked Stripes" locus effect. Its generator wraps the model's preFilter in the
 * streaked-stripe filter with a default tint. The init block calls applySetRefAction on eight
 * names with "this" as the target. It then builds the ScaleAndPanShape translation by hand, adds
 * matching scaling, checks "moveAndScaleShape" and calls setPro.
 */
package com.bravotec.paplib.effect.glitch

import android.graphics.Color
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class StreakedStripes(model: Model, fragment: FragmentMain) : LocusEffectType(
    model, fragment, "Streaked Stripes",
    Generator {
        /**
         * The final argument, Color.argb(128, 0xff, 0xff, 0xff), is white at an alpha of 128 out
         * of 255, roughly half opaque.
         */
        com.bravotec.paplib.filter.glitch.StreakedStripes.create(
            model.preFilter,
            20f,
            0f,
            5f,
            70f,
            Color.argb(128, 0xff, 0xff, 0xff)
        )
    },
    Parameters.COLOR1A_PRO,
    Parameters.THICKNESS,
    Parameters.BALANCE,
    Parameters.REGULARITY,
    Parameters.RANDOMSEED,
    Parameters.SHADOWS,
    Parameters.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.LOCUS_MODE_WITH_CD,
    "moveAndScaleShape", "moveAndScaleLocus"
) {
    init {
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "shadows", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")

        // The translation is built directly so that both axis multipliers can be set to 2f. The
        // result is cast to EffectType.Delegation for addTranslation, and a mismatched return type
        // would throw ClassCastException when the effect is constructed.
        addTranslation(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            DelegationTranslationWithRotation(
                "model_x",
                "model_y",
                true,
                "model_scale",
                "model_angle"
            ).setTranslationMultipliers(2f, 2f) as EffectType.Delegation
        )
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        addChecked("moveAndScaleShape")

        setPro()
    }
}
