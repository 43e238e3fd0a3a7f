/*
 * Builds the vignette effect group from four effects (brightness, contrast, saturation and color
 * blend), with a literal title, the vignette icon and a tip string from resources.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.VignetteBrightness
import com.bravotec.paplib.effect.color.VignetteColorBlend
import com.bravotec.paplib.effect.color.VignetteContrast
import com.bravotec.paplib.effect.color.VignetteSaturation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * Each vignette effect receives the fragment as well as the model. All four therefore get the same
 * fragment and model instances, unlike the texture effects, which take only the model.
 */
class VignetteGroupNonGL(model: Model,
                         fragment: FragmentMain)

    : EffectGroup(
        "Vignette",
        R.drawable.ic_vignette,
        fragment.resources.getString(R.string.tip_vignette_group), arrayOf(
        VignetteBrightness(model, fragment),
        VignetteContrast(model, fragment),
        VignetteSaturation(model, fragment),
        VignetteColorBlend(model, fragment)))
