/*
 * Defines the "Color" block glitch, built the same way as BlockCorrupt: a filter over the model's
 * preFilter, the "moveAndScale" and "moveAndScaleLocus" keys, nine bound model keys, and default
 * window-mode move and scale gestures with "moveAndScale" checked. It lists fewer parameters, with
 * no angle or regularity entry, and does not call setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * Differs from BlockCorrupt only in the third and fourth values after preFilter, 100 and 0.3
 * instead of 10 and 1; the integer 10 and the values 5, 0, 100 and 100 are the same.
 */
class BlockCorrupt2(model: Model, fragment: FragmentMain):
        LocusEffectType(
                model,
                fragment,
                "Color",
                { com.bravotec.paplib.filter.glitch.BlockCorrupt2.create(model.preFilter, 10, 5f, 100f, 0.3f, 0f, 100f, 100f) },

                Parameters.Utils_2.INTENSITY_RELATIVE,
                Parameters.Utils_2.COUNT_1_100,
                Parameters.Utils_2.RANDOMSEED,
                Parameters.Utils_2.LOCUS_MODE_WITH_CD,
                "moveAndScale",
                "moveAndScaleLocus")
{
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")

        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
    }
}
