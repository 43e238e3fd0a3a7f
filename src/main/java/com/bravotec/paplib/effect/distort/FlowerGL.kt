/*
 * Defines the "Flower" distortion: the generator builds a flower filter on the pre-filter from six
 * literal starting values. The init block binds count, phase, intensity, regularity and dampening
 * to that filter, adds window move and scale gestures, and marks the effect with setPro.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class FlowerGL(model: Model) : DynamicEffectType(
        "Flower",
        Generator {
            com.bravotec.paplib.filter.distort.FlowerGL.create(
                    model.preFilter,
                    0f,
                    0f,
                    .75f,
                    20f,
                    20f,
                    50f
            )
        },

        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.DAMPENING_RELATIVE,
        Parameters.Utils_2.COUNT_1_10000,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        "moveAndScale"
) {

    init {
        // All five bindings use the "this" target rather than a named ref.
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "dampening", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        addChecked("moveAndScale")
        setPro()
    }
}
