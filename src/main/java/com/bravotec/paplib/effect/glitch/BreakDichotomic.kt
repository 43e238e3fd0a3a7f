/*
 * Registers the "Patchwork Break" locus effect, built from the BreakDichotomic glitch filter on
 * model.preFilter. Part of its parameter list is chosen from the model's settings, and its
 * gestures move and scale the shape.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BreakDichotomic(model: Model,
                      fragment: FragmentMain) : LocusEffectType(model, fragment, "Patchwork Break",
        Generator {
            com.bravotec.paplib.filter.glitch.BreakDichotomic.create(model.preFilter, 40f,
                    1.0f / 15.0f, 0f, 0f)
        },
        Parameters.Utils_2.MODE_0_10,
        if (model.settings.hasDev()) Parameters.Utils_2.COUNT_1_100 else Parameters.Utils_2.COUNT_1_10_PRO,
        if (model.settings.hasFull()) Parameters.Utils_2.INTENSITY_RELATIVE else Parameters.Utils_2.INTENSITY,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.THICKNESS,
        Parameters.Utils_2.COLOR1A_PRO,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus",
        "moveAndScaleShape") {

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "regularity", "this")

        // Gestures use ScaleAndPanShape, matching the "moveAndScaleShape" control checked below.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")
    }
}
