/*
 * Defines the Broken Loop effect on DynamicEffectType rather than LocusEffectType, so it takes no
 * fragment and lists no locus-mode parameter. Its generator wraps model.preFilter in the
 * GeomBreak1 filter. The init block binds four parameter names to "this" and sets up gestures in
 * model space and view space.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class GeomBreak1(
        model: Model
) :
        DynamicEffectType(
                "Broken Loop", generator = {
                    com.bravotec.paplib.filter.glitch.GeomBreak1.create(model.preFilter, 1.0f)
                },
                Parameters.INTENSITY_RELATIVE,
                Parameters.COUNT_1_100,
                Parameters.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.VIEW_ANGLE,
                "moveAndScale",
                "moveAndScaleShape"
        ) {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")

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

        addChecked("moveAndScaleShape")
    }

}
