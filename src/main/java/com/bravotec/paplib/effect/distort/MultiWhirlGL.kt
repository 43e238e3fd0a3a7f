/*
 * Defines an effect shown as "Turbulence" that is built on the multi-whirl filter. Its generator
 * creates that filter from the pre-filter with six starting values. Six parameter descriptors are
 * passed up. The init block binds seven references by name, adds window-mode translation and
 * scaling that both name model_scale, and checks "moveAndScale".
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.BALANCE
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.PERTURBATION
import com.bravotec.paplib.ui.Parameters.Utils_2.RADIUS_VARIABILITY
import com.bravotec.paplib.ui.Parameters.Utils_2.REGULARITY
import com.bravotec.util.Generator

class MultiWhirlGL(model: Model) : DynamicEffectType(
    "Turbulence",
    Generator {
        /**
         * The six values after the pre-filter are 50, 50, 4, 0, 100 and 100, given in the order
         * that create takes them.
         */
        com.bravotec.paplib.filter.distort.MultiWhirlGL.create(
            model.preFilter,
            50.0f, 50.0f, 4.0f, 0.0f, 100.0f, 100.0f
        )
    },
    INTENSITY_RELATIVE, BALANCE, MODEL_ANGLE, REGULARITY, RADIUS_VARIABILITY, PERTURBATION,
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")
        // The true flag and the model_scale key match the addScaling call below, so both gestures
        // share the same scale key.
        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            "model_x",
            "model_y",
            true,
            "model_scale"
        )
        addScaling(
            FragmentMain.DelegationMode.Window, arrayOf("model_scale"),
            true
        )
        addChecked("moveAndScale")
    }
}
