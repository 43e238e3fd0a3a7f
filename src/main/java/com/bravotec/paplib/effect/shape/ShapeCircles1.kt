/*
 * Defines the "Circles" effect on DynamicEffectType around the shapes ShapeCircles1 filter with
 * nine parameter descriptors; init links nine model properties to this effect, binds translation
 * and scaling to the Window mode under "moveAndScale", and calls setPro() last.
 */
package com.bravotec.paplib.effect.shape

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.Window
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_1000
import com.bravotec.paplib.ui.Parameters.Utils_2.GLOW
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODE_0_4095
import com.bravotec.paplib.ui.Parameters.Utils_2.RADIUS
import com.bravotec.paplib.ui.Parameters.Utils_2.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils_2.REGULARITY
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS

/**
 * The factory passes fixed floats and a color literal to create; 0xFF00FFFF is above
 * Int.MAX_VALUE, so it is a Long literal, and toInt() is needed to pass it as an Int.
 */
class ShapeCircles1(model: Model) :
    DynamicEffectType(
        "Circles",
        { com.bravotec.paplib.filter.shapes.ShapeCircles1.create(
            model.preFilter,
            5f, 5f,
            1.5f, 0xFF00FFFF.toInt(), 60f
        ) },
        MODE_0_4095,
        THICKNESS,
        COUNT_1_1000,
        REGULARITY,
        RANDOMSEED,
        RADIUS,
        COLOR1A,
        MODEL_ANGLE,
        GLOW,
        "moveAndScale"
    ) {

    init {
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "radius", "this")

        add2xTranslation(Window, "model_x", "model_y",false)
        addScaling(Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")
        // setPro() runs after all the other setup, as it does in LineCurveSquare.
        setPro()
    }
}
