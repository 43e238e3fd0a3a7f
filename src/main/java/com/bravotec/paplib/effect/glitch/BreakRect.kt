/*
 * Registers "Stripe Shift", a locus effect whose generator builds the BreakRect glitch filter on
 * model.preFilter. The init block binds phase and colour to that filter and attaches window
 * translation and scaling, each passed false, to the "moveAndScale" control.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BreakRect(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Stripe Shift",
        Generator {
            com.bravotec.paplib.filter.glitch.BreakRect.create(model.preFilter, 0.1f, 0.1f, 0f)
        },
        Parameters.Utils_2.COLOR1A,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScale",
        "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "color", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")
    }

}
