/*
 * Defines the "Circle Inversion" distortion: the generator builds a circle-inversion filter on the
 * pre-filter. Intensity, dampening and aspect ratio are bound to it, window gestures move and
 * scale it, and it is marked with setPro.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class CircleInversionGL(model: Model) : DynamicEffectType(
        "Circle Inversion",
        Generator {
            com.bravotec.paplib.filter.distort.CircleInversionGL.create(
                    model.preFilter,
                    0f,
                    0f,
                    .25f,
                    0f,
                    20f
            )
        },

        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale"
) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        // aspect_ratio uses the same "this" target as the other values and pairs with the
        // ASPECT_RATIO parameter passed to the constructor.
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        addChecked("moveAndScale")
        setPro()
    }
}
