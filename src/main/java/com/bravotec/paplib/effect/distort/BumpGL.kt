/*
 * Defines the "Bump" distortion: the generator builds a bump filter on the model's pre-filter, and
 * the init block binds intensity and dampening to it and lets window gestures move and scale it.
 * The effect is marked with setPro.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BumpGL(model: Model) : DynamicEffectType(
        "Bump",
        Generator {
            com.bravotec.paplib.filter.distort.BumpGL.create(
                    model.preFilter,
                    0f,
                    0f,
                    .75f,
                    20f,
                    20f,
            )
        },
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.DAMPENING_RELATIVE,
        "moveAndScale"
) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        // Translation and scaling are added as two calls, both in Window mode, over model_x,
        // model_y and model_scale.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        addChecked("moveAndScale")
        setPro()
    }
}
