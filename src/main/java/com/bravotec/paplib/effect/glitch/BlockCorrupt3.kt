/*
 * Defines the "Channel" block glitch, built like BlockCorrupt2 with the same parameter list, the
 * same nine bound keys, default window-mode move and scale gestures and "moveAndScale" checked.
 * Only its filter factory and starting values differ, and it also does not call setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * This filter takes a shorter argument list than the other block filters: preFilter, then the
 * integer 3 and the values 100, 0.3 and 10.
 */
class BlockCorrupt3(model: Model, fragment: FragmentMain):
        LocusEffectType(
                model,
                fragment,
                "Channel",
                { com.bravotec.paplib.filter.glitch.BlockCorrupt3.create(model.preFilter, 3, 100f, 0.3f, 10f) },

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
