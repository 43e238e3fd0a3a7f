/*
 * Defines the Channel Reflector effect, set up the same way as the Channel Multiplier effect with
 * the same controls and locus gesture. It creates the reflect filter instead and does not call
 * setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class ChannelMulReflectGL(
        model: Model,
        fragment: FragmentMain
) : LocusEffectType(
        model, fragment,
        "Channel Reflector",
        {
            com.bravotec.paplib.filter.glitch.ChannelMulReflectGL.create(model.preFilter, 1365f)
        },
        Utils.MODE_0_4095,
        Utils.INTENSITY_RELATIVE,
        Utils.RED, Utils.BLUE, Utils.GREEN,
        Utils.HUE_MUL, Utils.SATURATION_MUL, Utils.BRIGHTNESS_MUL,
        Utils.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus") {

    // Binds the same six parameter names, in the same order, as the Channel Multiplier effect,
    // each with "this" as the reference.
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "hue", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "brightness", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "color", "this")

        addChecked("moveAndScaleLocus")
    }
}
