/*
 * Builds the black-and-white effect group from a fixed title, an icon, a localized tip and six
 * effect instances that all share the one model passed in.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.BWChannelMixerGL
import com.bravotec.paplib.effect.color.BWChannelMixerNormalizedGL
import com.bravotec.paplib.effect.color.BWHueFilterGL
import com.bravotec.paplib.effect.color.BWPerceptualGL
import com.bravotec.paplib.effect.color.BWRGBAverageGL
import com.bravotec.paplib.effect.color.BWRGBFilterGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * The tip is read through fragment.resources, which throws if the fragment has no attached
 * context, so the group can only be built after the fragment is attached.
 */
class BlackAndWhiteGroup(model : Model, fragment : FragmentMain) : EffectGroup(
    "B&W",
    R.drawable.ic_bw,
    fragment.resources.getString(R.string.tip_black_and_white_group),
    arrayOf(
        BWRGBAverageGL(model),
        BWPerceptualGL(model),
        BWHueFilterGL(model),
        BWRGBFilterGL(model),
        BWChannelMixerGL(model),
        BWChannelMixerNormalizedGL(model)
    )
)
