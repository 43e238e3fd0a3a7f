/*
 * Defines the Channel Swap effect on the locus base class. It builds the swap filter from the
 * model's pre-filter, offers a mode range and a relative intensity control, and binds only
 * intensity and mode before turning on the locus gesture.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class ChannelSwapGL(model: Model, fragment: FragmentMain) : LocusEffectType(
        model, fragment,
        "Channel Swap",
        {
            com.bravotec.paplib.filter.glitch.ChannelSwapGL.create(model.preFilter, 2512f)
        },
        Utils.MODE_0_3455,
        Utils.INTENSITY_RELATIVE,
        Utils.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "mode", "this")

        addChecked("moveAndScaleLocus")
    }
}
