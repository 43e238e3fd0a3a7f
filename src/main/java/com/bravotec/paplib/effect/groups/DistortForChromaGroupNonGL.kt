package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.distort.Bump
import com.bravotec.paplib.effect.distort.Globe
import com.bravotec.paplib.effect.distort.Marble
import com.bravotec.paplib.effect.distort.QuickSilver
import com.bravotec.paplib.effect.distort.Ripples
import com.bravotec.paplib.effect.distort.Whirl
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * The label is "Distort" but the tip comes from tip_distortions_for_chroma. Every effect here is
 * built from the model alone, with no fragment.
 */
class DistortForChromaGroupNonGL(model: Model, fragment: FragmentMain) : EffectGroup(
    "Distort", R.drawable.deform,
    fragment.resources.getString(R.string.tip_distortions_for_chroma),
    arrayOf(
        Ripples(model),
        Whirl(model),
        Bump(model),
        Globe(model),
        Marble(model),
        QuickSilver(model)
    )
)
