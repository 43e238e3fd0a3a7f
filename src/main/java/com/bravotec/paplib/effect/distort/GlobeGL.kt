/*
 * Defines the "Globe" distortion: the generator builds a globe filter on the pre-filter from four
 * literal starting values. The init block binds intensity, perturbation, random and power to it
 * and adds window move and scale gestures. It has no setPro call.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class GlobeGL(model: Model) : DynamicEffectType(
        "Globe",
        Generator {
            com.bravotec.paplib.filter.distort.GlobeGL.create(
                    model.preFilter,
                    0f,
                    0f,
                    .75f,
                    20f
            )
        },
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.PERTURBATION,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.POWER,
        "moveAndScale"
) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "perturbation", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "power", "this")
        // Unlike DropsGL and FrostedGlassGL, these gestures are not marked square.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        addChecked("moveAndScale")
    }

}
