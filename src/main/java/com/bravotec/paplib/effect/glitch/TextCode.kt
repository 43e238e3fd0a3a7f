/*
 * Defines the "Code" text effect as a DynamicEffectType built from the model alone. Its generator
 * calls Code.create on the preFilter with 0 and -0x1. The init block routes intensity, mode,
 * phase, color and blur to "this". Window-mode pan and zoom write model_x, model_y and
 * model_scale, and "moveAndScale" starts checked.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.glitch.Code
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class TextCode(model: Model) : DynamicEffectType(
    "Code",
    Generator {
        Code.create(model.preFilter, 0, -0x1)
    },
    Parameters.MODE_0_10,
    Parameters.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.COLOR1A,
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "blur", "this")

        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)

        addChecked("moveAndScale")
    }
}
