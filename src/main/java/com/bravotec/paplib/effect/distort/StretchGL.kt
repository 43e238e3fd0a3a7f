/*
 * Declares a "Stretch" effect whose generator creates a StretchGL filter on the current
 * model.preFilter; the initializer adds set-ref actions and Window-mode translation and scaling
 * bindings, then checks "moveAndScale".
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class StretchGL(model: Model) :
    DynamicEffectType("Stretch",
        Generator { com.bravotec.paplib.filter.distort.StretchGL.create(model.preFilter, 0f, 0f, 0.3f, 20f, 20f) },
        Parameters.INTENSITY_RELATIVE,
        "moveAndScale") {

    init {
        with(model) {
            applySetRefAction("intensity", "this")
            applySetRefAction("dampening", "this")

            // The x and y model keys are bound as one two-axis translation, and "model_scale" is
            // bound for scaling.
            add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
            addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        }
        addChecked("moveAndScale")
    }

}
