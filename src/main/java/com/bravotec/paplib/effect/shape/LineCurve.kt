/*
 * Builds the "Cross Curve" effect: the base class gets a name, a factory for the shapes LineCurve
 * filter, four parameter descriptors and the "moveAndScale" key, and init links six model
 * properties to this effect and registers Window translation and scaling on model_x, model_y and
 * model_scale.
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
 * The filter class is fully qualified because it shares this class's simple name; being a lambda,
 * the factory reads model.preFilter only when it is invoked, not while this object is constructed.
 */
class LineCurve(model: Model) :
    DynamicEffectType(
        "Cross Curve",
        { com.bravotec.paplib.filter.shapes.LineCurve.create(model.preFilter) },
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

        add2xTranslation(Window, "model_x", "model_y",false)
        addScaling(Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")
    }
}
