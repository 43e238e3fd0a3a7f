/*
 * Builds the DEV1 locus effect around a Dev1 filter made from model.preFilter. It binds intensity
 * and phase and passes its only mode name, moveAndScaleLocus, to addChecked.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * The filter is named by its full package because a plain Dev1 inside this class would mean the
 * effect class itself.
 */
class Dev1(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "DEV1", generator = {
    com.bravotec.paplib.filter.glitch.Dev1.create(model.preFilter, 10.0f)
}, Parameters.INTENSITY_RELATIVE,
        Parameters.ANGLE,
        Parameters.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus"
        ) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        addChecked("moveAndScaleLocus")
        setPro()
    }
}
