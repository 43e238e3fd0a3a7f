/*
 * Sets up the VHS text effect: its base type gets a display name, a generator for a TextVHS
 * filter, the blur, mode and color parameter descriptors and a check key, and the constructor then
 * links model references and window-delegated move and scale controls.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.glitch.TextVHS
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class VHSText(model: Model) :
    DynamicEffectType(
        "VHS",
        Generator { TextVHS.create(model.preFilter) },
        Parameters.Utils.BLUR,
        Parameters.Utils.MODE_0_4095,
        Parameters.Utils.COLOR1A,
        "moveAndScale"
    ) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "blur", "this")

        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            "model_x",
            "model_y",
            false
        )

        addScaling(
            FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false
        )

        // Uses the same key given as the last constructor argument.
        addChecked("moveAndScale")
    }
}
