/*
 * Builds the glitch effect group from a label, an icon, a resource tip and five effect instances
 * that share the given model.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.ColorOffset
import com.bravotec.paplib.effect.color.RGBOffset
import com.bravotec.paplib.effect.color.RGBSineWaveOffset
import com.bravotec.paplib.effect.overlay.ColoredLinearGhosting
import com.bravotec.paplib.effect.overlay.LinearGhosting
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * Three of the five effects also take the fragment, while RGBOffset and RGBSineWaveOffset are
 * built from the model alone; the tip string is looked up when this constructor runs.
 */
class GlitchGroupNonGL(model: Model, fragment: FragmentMain) : EffectGroup(
    "Glitch", R.drawable.ic_glitch, fragment.resources.getString(R.string.tip_glitch),
    arrayOf(
        RGBOffset(model),
        ColorOffset(model, fragment),
        RGBSineWaveOffset(model),
        LinearGhosting(model, fragment),
        ColoredLinearGhosting(model, fragment)
    )
)
