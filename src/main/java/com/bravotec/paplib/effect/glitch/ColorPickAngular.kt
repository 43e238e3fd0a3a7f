/*
 * Defines the Low Freq Banding effect, set up like High Freq Banding except for three things. It
 * takes an angle control instead of x and y scale, binds phase where that effect binds scale, and
 * skips setPro. Translation and scaling still reach model_x, model_y and model_scale in Window
 * mode.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class ColorPickAngular(
    model: Model,
    fragment: FragmentMain
) : LocusEffectType(
    model, fragment,
    "Low Freq Banding",
    {
        com.bravotec.paplib.filter.glitch.ColorPickAngular.create(
            model.preFilter,
            0,
            4,
            0f,
            1f
        )
    },
    Utils.COUNT_1_100,
    Utils.ANGLE,
    Utils.LOCUS_MODE_WITH_CD,
    Utils.COLOR_FIELD,
    "moveAndScaleLocus",
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")

        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            "model_x",
            "model_y",
            true,
            "model_scale"
        )
        // Scaling uses the same model_scale key that the translation call above receives.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
