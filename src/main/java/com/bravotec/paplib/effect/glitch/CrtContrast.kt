package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Creates a LocusEffectType for crt contrast.
 *
 * @param model The model this effect is applied on.
 * @param fragment The fragment used to display this effect.
 */
class CrtContrast(model: Model, fragment: FragmentMain)
    : LocusEffectType(model, fragment,
    "CRT Contrast",
    Generator { com.bravotec.paplib.filter.glitch.CrtContrast.create(model.preFilter, 50f, 20f) },
    Parameters.Utils.INTENSITY,
    Parameters.Utils.RADIUS,
    Parameters.Utils.LOCUS_MODE,
    "moveAndScaleLocus") {
    init {
        // Only intensity and radius are linked, the two non-locus parameters passed to the
        // constructor.
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "radius", "this")
        // No translation or scaling is registered. moveAndScaleLocus is the only mode name given
        // to the constructor.
        addChecked("moveAndScaleLocus")
    }
}
