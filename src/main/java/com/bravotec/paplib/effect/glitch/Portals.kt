/*
 * Defines Portals, a GeomBreak6 effect over the pre-filter flagged through setPro, with two
 * independent transforms. Shape gestures drive model_x, model_y, model_scale and model_angle.
 * Window gestures drive the matching view_x, view_y, view_scale and view_angle arguments.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.glitch.GeomBreak6
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * No FragmentMain is taken, since DynamicEffectType receives only a name, the builder lambda,
 * parameters and modes.
 */
class Portals(model: Model) : DynamicEffectType("Portals",
    {
        GeomBreak6.create(model.preFilter, 1.2f, 85.0f, 0.0f, 10)
    },

    Parameters.Utils_2.INTENSITY,
    Parameters.Utils_2.COUNT_1_100,
    Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.Utils_2.VIEW_ANGLE,
    "moveAndScale",
    "moveAndScaleShape"

) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        // The shape transform is the one selected at start; the Window transform is reached
        // through the moveAndScale mode.
        addChecked("moveAndScaleShape")

        setPro()
    }
}
