/*
 * Builds the blur effect group, passing EffectGroup a label, an icon, a tip string and four
 * effects that share one model.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.blur.BloomGL
import com.bravotec.paplib.effect.blur.HueBloomGL
import com.bravotec.paplib.effect.blur.LensBlurGL
import com.bravotec.paplib.effect.blur.SoftFocus
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * LensBlurGL and SoftFocus also receive the fragment, while the other two effects take only the
 * model.
 */
class BlurGroup(model: Model, fragment: FragmentMain) : EffectGroup(
    "Blur", R.drawable.ic_blur, fragment.resources.getString(R.string.tip_blur_group),
    arrayOf(
        LensBlurGL(model, fragment),
        SoftFocus(model, fragment),
        BloomGL(model),
        HueBloomGL(model)
    )
)
