/*
 * Defines the Erratic Pixels locus effect around a GeomBreak5 filter made from model.preFilter
 * with two fixed start values. Its init block binds count, phase, mode and aspect_ratio to "this".
 * It then wires model-space keys to ScaleAndPanShape and view-space keys to Window, passes
 * moveAndScaleShape to addChecked and calls setPro last.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class GeomBreak5(
        model: Model, fragment: FragmentMain
) :
        LocusEffectType(
                model,
                fragment,
                "Erratic Pixels",
                generator = {
                        com.bravotec.paplib.filter.glitch.GeomBreak5.create(
                                model.preFilter,
                                0.1f,
                                156.0f
                        )
                },
                Parameters.COUNT_1_100,
                Parameters.MODE_0_4095,
                Parameters.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.LOCUS_MODE_WITH_CD,
                "moveAndScale",
                "moveAndScaleShape",
                "moveAndScaleLocus"
        ) {

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(
                FragmentMain.DelegationMode.ScaleAndPanShape,
                "model_x",
                "model_y",
                true,
                "model_scale",
                "model_angle"
        )
        // In both the Shape and Window pairs, addScaling receives the scale key of the translation
        // call just before it, with true as the flag.
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("moveAndScaleShape")
        setPro()
    }

}
