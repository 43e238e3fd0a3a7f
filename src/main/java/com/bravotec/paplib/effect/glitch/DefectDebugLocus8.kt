/*
 * Defines the Defect8 locus effect. Its generator wraps model.preFilter in a GeomBreakRGB3 filter
 * with fixed start arguments. The init block then ties nine parameter names to the "this" target.
 * After that it binds model-space keys to ScaleAndPanShape gestures and view-space keys to Window
 * gestures.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.GeomBreakRGB3
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class DefectDebugLocus8(
        model: Model,
        fragment: FragmentMain
) :
        LocusEffectType(
                model,
                fragment,
                "Defect8",
                generator = {
                    GeomBreakRGB3.create(
                            model.preFilter,
                            0.8543126F,
                            -6.346841F,
                            0.12585326F,
                            10,
                            7046.0F,
                            50.0F
                    )
                },
                Parameters.MODE_0_8191,
                Parameters.COUNT_1_100,
                Parameters.INTENSITY_RELATIVE,
                Parameters.BALANCE,
                Parameters.POWER_RELATIVE,
                Parameters.RANDOMSEED,
                Parameters.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.LOCUS_MODE8,
                "moveAndScaleLocus",
                "moveAndScaleShape",
                "moveAndScale"
        ) {

    init {
        // Each call pairs a parameter name with the target "this". The same nine names also appear
        // in the parameter list passed to the constructor.
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "power", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // Model-space gestures under ScaleAndPanShape drive model_x and model_y, and model_scale
        // and model_angle are passed alongside. The addScaling call below repeats model_scale with
        // the same true flag.
        add2xTranslation(
                FragmentMain.DelegationMode.ScaleAndPanShape,
                "model_x",
                "model_y",
                true,
                "model_scale",
                "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        // Window mode follows the same pattern in view space, using view_x, view_y, view_scale and
        // view_angle.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        // moveAndScaleShape is the second of the three mode names passed to the constructor.
        // setPro is called after every binding is in place.
        addChecked("moveAndScaleShape")
        setPro()
    }
}
