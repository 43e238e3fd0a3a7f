/*
 * Defines the Channel Multiplier effect on the shared locus base class. A lambda builds its glitch
 * filter from the model's pre-filter. The init block then binds each adjustable parameter, turns
 * on the locus gesture and calls setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class ChannelMulGL(
        model: Model,
        fragment: FragmentMain
) : LocusEffectType(
        model, fragment,
        "Channel Multiplier",
        {
            /**
             * The filter is wrapped in a lambda, so it is built only when the base class invokes
             * it, and model.preFilter is read at that moment.
             */
            com.bravotec.paplib.filter.glitch.ChannelMulGL.create(model.preFilter, 1365f)
        },
        Utils.MODE_0_4095,
        Utils.INTENSITY_RELATIVE,
        Utils.RED, Utils.BLUE, Utils.GREEN,
        Utils.HUE_MUL, Utils.SATURATION_MUL, Utils.BRIGHTNESS_MUL,
        Utils.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "hue", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "brightness", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "color", "this")

        addChecked("moveAndScaleLocus")

        setPro()
    }
}
