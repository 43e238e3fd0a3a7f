/*
 * Builds the Patchwork Distort locus effect around a DistortDichotomic filter fed by
 * model.preFilter. Part of its parameter list is chosen from settings flags at construction time.
 * Only model-space gestures under ScaleAndPanShape are bound, and no view-space keys are
 * registered.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * Distort Dichotomic
 */
class DistortDichotomic(model: Model, fragment: FragmentMain) :
        LocusEffectType(
                model,
                fragment,
                "Patchwork Distort",
                generator = {
                    com.bravotec.paplib.filter.glitch.DistortDichotomic.create(
                            model.preFilter,
                            40.0f,
                            0.06666666666666667f,
                            0.0f,
                            0.0f
                    )
                },
                Parameters.MODE_0_10,
                if (model.settings.hasDev()) Parameters.COUNT_1_100 else Parameters.COUNT_1_10_PRO,
                if (model.settings.hasFull()) Parameters.INTENSITY_RELATIVE else Parameters.INTENSITY,
                Parameters.RANDOMSEED,
                Parameters.REGULARITY,
                Parameters.THICKNESS,
                Parameters.COLOR1A_PRO,
                Parameters.LOCUS_MODE_WITH_CD,
                "moveAndScaleLocus",
                "moveAndScaleShape"
        ) {

    // The parameter list above depends on two flags. When hasDev() is false, count uses
    // COUNT_1_10_PRO instead of COUNT_1_100. When hasFull() is false, intensity uses INTENSITY
    // instead of INTENSITY_RELATIVE. These bindings use the names count and intensity in either
    // case.
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "regularity", "this")

        // Only the x and y keys are passed here, with no flag, scale or angle key. Scaling of
        // model_scale is added separately, with false as its flag.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)

        addChecked("moveAndScaleShape")
    }
}
