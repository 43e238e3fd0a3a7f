/*
 * Defines the "Marble" effect type, whose generator builds a marble filter from the pre-filter
 * with 20, 8 and an integer 5. It adds two pairs of gestures. One pair works in ScaleAndPanShape
 * mode on model_x, model_y and model_scale, and the other works in Window mode on view_x, view_y
 * and view_scale, so moving the shape and moving the view use separate keys. It checks
 * "moveAndScaleShape" rather than "moveAndScale".
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_10
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.util.Generator

class MarbleGL(model: Model) : DynamicEffectType(
    "Marble",
    Generator {
        com.bravotec.paplib.filter.distort.MarbleGL.create(
            model.preFilter, 20.0f, 8.0f, 5
        )
    },
    INTENSITY_RELATIVE, COUNT_1_10, MODEL_ANGLE,
    "moveAndScale", "moveAndScaleShape"
) {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        //ui
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", true, "model_scale")
        // Shape scaling uses the same model_scale key that the shape translation above takes as
        // its scale argument.
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        //pan and scale
        addChecked("moveAndScaleShape")
    }
}
