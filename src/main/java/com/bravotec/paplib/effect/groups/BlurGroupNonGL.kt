package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.blur.Bloom
import com.bravotec.paplib.effect.blur.HueBloom
import com.bravotec.paplib.effect.blur.LensBlur
import com.bravotec.paplib.effect.blur.SoftFocus
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * LensBlur and SoftFocus also receive the fragment; Bloom and HueBloom need only the model. The
 * tip string is read once, here, at construction.
 */
class BlurGroupNonGL(model: Model, fragment: FragmentMain) : EffectGroup(
    "Blur", R.drawable.ic_blur, fragment.resources.getString(R.string.tip_blur_group),
    arrayOf(
        LensBlur(model, fragment),
        SoftFocus(model, fragment),
        Bloom(model),
        HueBloom(model)
    )
)
