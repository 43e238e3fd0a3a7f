/*
 * Declares a distortion effect shown as "Stretch" that builds its filter from model.preFilter with
 * fixed literal arguments, and registers relative intensity plus the "moveAndScale" key.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Stretch2GL(model: Model) :
    DynamicEffectType("Stretch",
        Generator { com.bravotec.paplib.filter.distort.Stretch2GL.create(model.preFilter, 0f, 0f, 0.3f, 20f, 20f) },
        Parameters.INTENSITY_RELATIVE,
        "moveAndScale") {

    init {
        with(model) {
            // Only intensity and dampening get set-ref actions here, and no angle parameter is
            // passed to the superclass.
            applySetRefAction("intensity", "this")
            applySetRefAction("dampening", "this")

            add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
            addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        }

        addChecked("moveAndScale")
    }

}
