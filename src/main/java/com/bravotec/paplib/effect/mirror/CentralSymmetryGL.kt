/*
 * Sets up the Point Symmetry mirror. It has the same controls, mode names and argument bindings as
 * AxialSymmetryGL, but builds the central symmetry filter with 0 and π/4. In ScaleAndPanShape mode
 * drags move model_x and model_y, and in Window mode they move tex_x and tex_y; both pass
 * view_angle along.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class CentralSymmetryGL : DynamicEffectType {

    constructor(model: Model) : super("Point Symmetry",
            { model.preFilter.let { com.bravotec.paplib.filter.mirror.CentralSymmetryGL.create(it, 0f, (Math.PI/4).toFloat()) } },
            Utils.MODEL_ANGLE_NAMED_ANGLE, Utils.VIEW_ANGLE, Utils.THICKNESS, Utils.COLOR1A,  Utils.PERSPECTIVE, Utils.ASPECT_RATIO,
            "moveAndScale", "moveAndScaleShape") {

        applySetRefAction(model, "perspective", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", false, "model_scale", "view_angle")

        // model_scale is scaled in ScaleAndPanShape mode and tex_scale in Window mode.
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        add2xTranslation(FragmentMain.DelegationMode.Window, "tex_x", "tex_y" , true, "tex_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("tex_scale"), true)
        // This checks moveAndScale, as AxialSymmetryGL does. The Blur and Locus effects check
        // moveAndScaleShape instead.
        addChecked("moveAndScale")

        setPro()
    }
}
