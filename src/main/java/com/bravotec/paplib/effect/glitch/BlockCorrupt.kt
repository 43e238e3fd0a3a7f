/*
 * Defines the "Corrupt" block glitch as a LocusEffectType over the model's preFilter, offering
 * "moveAndScale" and "moveAndScaleLocus". Init binds ten model keys and adds window-mode move and
 * scale gestures without a flag argument, so the defaults declared by add2xTranslation and
 * addScaling apply. "moveAndScale" is checked, and setPro is not called.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * The lambda reads preFilter when it runs; the other starting values are the integer 10 followed
 * by 5, 10, 1, 0, 100 and 100.
 */
class BlockCorrupt(model: Model, fragment: FragmentMain):
        LocusEffectType(
                model,
                fragment,
                "Corrupt",
                { com.bravotec.paplib.filter.glitch.BlockCorrupt.create(model.preFilter, 10, 5f, 10f, 1f, 0f, 100f, 100f) },

                Parameters.Utils_2.INTENSITY_RELATIVE,
                Parameters.Utils_2.COUNT_1_100,
                Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.Utils_2.REGULARITY,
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
        // pixelation is bound here but not in the otherwise matching key lists of BlockCorrupt2
        // and BlockCorrupt3.
        applySetRefAction(model, "pixelation", "this")

        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
    }
}
