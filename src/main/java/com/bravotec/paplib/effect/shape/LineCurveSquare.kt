/*
 * Same setup as the Cross Curve effect, but named "Square Curve", building the shapes
 * LineCurveSquare filter and ending init with setPro().
 */
package com.bravotec.paplib.effect.shape

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.Window
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_1000
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS

/**
 * Fully qualified because the filter class has the same simple name as this one.
 */
class LineCurveSquare(model: Model) :
    DynamicEffectType(
        "Square Curve",
        { com.bravotec.paplib.filter.shapes.LineCurveSquare.create(model.preFilter) },
        COUNT_1_1000,
        THICKNESS,
        MODEL_ANGLE,
        COLOR1A,
        "moveAndScale"
    ) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "glow", "this")

        // Translation and scaling are bound to the Window mode, and the key then passed to
        // addChecked is the same "moveAndScale" given to the constructor.
        add2xTranslation(Window, "model_x", "model_y",false)
        addScaling(Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")
        setPro()
    }
}
