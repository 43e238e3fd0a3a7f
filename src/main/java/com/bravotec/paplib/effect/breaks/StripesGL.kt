/*
 * Registers the stripes effect, a shape displacement fixed to Shapes.STRIPES1 with a starting
 * model scale of 20, and marks it pro. Unlike ShapesGL it has no regularity option, passes
 * model_scale to the window translation, and marks moveAndScaleShape rather than moveAndScale as
 * checked, though it gives both strings to the constructor.
 */
package com.bravotec.paplib.effect.breaks

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.shapes.Shapes
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

/**
 * Displacement map based on stripes
 */
class StripesGL(model: Model) : DynamicEffectType(
        "Stripes",
        Generator{
            com.bravotec.paplib.filter.shapes.ShapesGL.createDisplacement(model.preFilter, Shapes.STRIPES1.toString(), 20f, 0.05f, 0.0f)
        },
        Utils.DAMPENING_RELATIVE,
        Utils.VIEW_ANGLE,
        Utils.MODEL_ANGLE_NAMED_ANGLE, "moveAndScale", "moveAndScaleShape") {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "random", "this")
        // Window gestures drive model position and scale; ScaleAndPanShape gestures drive the
        // view's position, scale and angle.
        add2xTranslation(DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(DelegationMode.Window, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.ScaleAndPanShape, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("view_scale"), true)
        addChecked("moveAndScaleShape")
        setPro()
    }
}
