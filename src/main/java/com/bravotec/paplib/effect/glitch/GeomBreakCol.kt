/*
 * Defines the Col break locus effect around a GeomBreakCol filter created from model.preFilter
 * with three fixed floats and an int. It binds count, phase, intensity and aspect_ratio to "this".
 * It sets up model and view gestures the same way GeomBreak5 does, passes moveAndScaleShape to
 * addChecked and calls setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class GeomBreakCol(
        model: Model, fragment: FragmentMain
) :
        LocusEffectType(
                model,
                fragment,
                "Col break",
                generator = {
                        com.bravotec.paplib.filter.glitch.GeomBreakCol.create(
                                model.preFilter,
                                0.0f,
                                0.0f,
                                1.0f,
                                10
                        )
                },
                Parameters.COUNT_1_100,
                Parameters.INTENSITY_RELATIVE,
                Parameters.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.LOCUS_MODE_WITH_CD,
                "moveAndScaleLocus",
                "moveAndScaleShape",
                "moveAndScale"
        ) {

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(
                FragmentMain.DelegationMode.ScaleAndPanShape,
                "model_x",
                "model_y",
                true,
                "model_scale",
                "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        // moveAndScaleShape is the second of the three mode names passed to the constructor.
        addChecked("moveAndScaleShape")
        setPro()
    }

}
