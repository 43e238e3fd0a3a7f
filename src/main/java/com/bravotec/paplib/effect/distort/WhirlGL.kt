/*
 * Declares the Whirl effect, passing a WhirlGL filter generator, intensity, balance and shadows
 * parameters, and the "moveAndScale" key; the initializer registers set-ref actions for those
 * three names and Window-mode move and scale bindings.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class WhirlGL(model: Model) :
    DynamicEffectType("Whirl", Generator {
        com.bravotec.paplib.filter.distort.WhirlGL.create(model.preFilter, 0.0f, 0.0f, 0.75f, 10.0f, 0.0f)
    }, Parameters.INTENSITY_RELATIVE, Parameters.BALANCE, Parameters.SHADOWS, "moveAndScale") {

    init {
        with(model) {
            applySetRefAction("intensity", "this")
            applySetRefAction("balance", "this")
            applySetRefAction("shadows", "this")

            add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
            addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        }
        // This call is outside with(model), so it resolves on this effect type rather than the
        // model.
        addChecked("moveAndScale")
    }

}
