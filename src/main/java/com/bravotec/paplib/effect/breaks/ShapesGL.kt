/*
 * Builds a configurable shape displacement effect. The constructor's name, shape mode and numeric
 * defaults feed ShapesGL.createDisplacement, and init adds optional controls and two gesture
 * targets. The Window target moves the model with the flag set false, while ScaleAndPanShape moves
 * the view with scale and angle keys.
 */
package com.bravotec.paplib.effect.breaks

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.shapes.Shapes
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

/**
 * Displacement map based on a shape
 */
class ShapesGL(
    model: Model,
    name: String,
    mode: Shapes,
    showRegularityParam: Boolean = false,
    modelScale: Float = 0.05f,
    tx: Float = 0.05f,
    ty: Float = 0.0f,
    viewScale: Float = 1.0f,
    regularity: Float = 100f
) : DynamicEffectType(
    name,
    Generator{
        /**
         * The shape is passed as its enum's toString. Regularity and view_scale are set on the
         * result after creation from the constructor values, which default to 100 and 1.
         */
        val ret = com.bravotec.paplib.filter.shapes.ShapesGL.createDisplacement(model.preFilter, mode.toString(), modelScale, tx, ty)
        ret.setArg("regularity", regularity)
        ret.setArg("view_scale", viewScale)
        ret
    },
    Utils.DAMPENING_RELATIVE,
    Utils.VIEW_ANGLE,
    Utils.MODEL_ANGLE_NAMED_ANGLE, "moveAndScale", "moveAndScaleShape") {

    init {
        // Regularity and seed controls appear only when requested, yet regularity and random are
        // bound to the model in every case.
        if(showRegularityParam) {
            addFunctionalViewGroup(Utils.REGULARITY)
            addFunctionalViewGroup(Utils.RANDOMSEED)
        }
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        add2xTranslation(DelegationMode.Window, "model_x", "model_y", false)
        addScaling(DelegationMode.Window, arrayOf("model_scale"), false)
        add2xTranslation(DelegationMode.ScaleAndPanShape, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("view_scale"), true)
        addChecked("moveAndScale")
    }
}
