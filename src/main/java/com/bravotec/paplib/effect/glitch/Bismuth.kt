/*
 * Defines the "Bismuth" glitch as a LocusEffectType, which also takes the fragment. Its filter is
 * a BrightnessDependentOffsetGL over the model's preFilter with a starting value of 10. Init binds
 * only intensity and phase, adds no move or scale gestures of its own, checks "moveAndScaleLocus"
 * and calls setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.BrightnessDependentOffsetGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Bismuth(model: Model, fragment: FragmentMain):
        LocusEffectType(
                model,
                fragment,
                "Bismuth",
                { BrightnessDependentOffsetGL.create(model.preFilter, 10f) },
                Parameters.Utils_2.INTENSITY_RELATIVE,
                Parameters.Utils_2.ANGLE,
                Parameters.Utils_2.LOCUS_MODE_WITH_CD,
                "moveAndScaleLocus")
{
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")

        // The literal must stay identical to the last constructor argument, since both name the
        // same key.
        addChecked("moveAndScaleLocus")

        setPro()
    }
}
