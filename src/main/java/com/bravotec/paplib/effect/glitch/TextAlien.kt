/*
 * Defines the "Alien" text effect as a DynamicEffectType, built from the model alone with no
 * fragment. Its generator wraps the preFilter in the Alien text filter. The init block routes
 * intensity, phase, color, blur and mode to "this", and Window-mode pan and zoom write model_x,
 * model_y and model_scale. The effect is marked with setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class TextAlien(model: Model) : DynamicEffectType(
    "Alien",
    Generator {
        com.bravotec.paplib.filter.glitch.TextAlien.create(model.preFilter, -0x1)
    },
    Parameters.MODE_0_4095,
    Parameters.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.COLOR1A_PRO,
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "blur", "this")
        applySetRefAction(model, "mode", "this")

        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)

        setPro()
        addChecked("moveAndScale")
    }
}
