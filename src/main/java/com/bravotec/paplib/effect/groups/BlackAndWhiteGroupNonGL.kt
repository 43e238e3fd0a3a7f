/*
 * Builds the black-and-white effect group by handing EffectGroup a label, an icon drawable, a tip
 * string and six effect instances, all built on the same model.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.BWChannelMixer
import com.bravotec.paplib.effect.color.BWChannelMixerNormalized
import com.bravotec.paplib.effect.color.BWHueProjection
import com.bravotec.paplib.effect.color.BWPerceptual
import com.bravotec.paplib.effect.color.BWRGBAverage
import com.bravotec.paplib.effect.color.BWRGBFilter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * The tip is read from the fragment's resources once, when this constructor runs, and each effect
 * is newly constructed for every group instance.
 */
class BlackAndWhiteGroupNonGL(model: Model, fragment: FragmentMain) : EffectGroup(
    "B&W", R.drawable.ic_bw, fragment.resources.getString(R.string.tip_black_and_white_group),
    arrayOf(
        BWRGBAverage(model),
        BWPerceptual(model),
        BWHueProjection(model),
        BWRGBFilter(model),
        BWChannelMixer(model),
        BWChannelMixerNormalized(model)
    )
)
