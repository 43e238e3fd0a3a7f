/*
 * Builds the "Distort" effect group for the chroma model: six distortion effects, each built from
 * the model alone, with an icon and a tip taken from the fragment's resources.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.distort.BumpGL
import com.bravotec.paplib.effect.distort.GlobeGL
import com.bravotec.paplib.effect.distort.MarbleGL
import com.bravotec.paplib.effect.distort.QuickSilverGL
import com.bravotec.paplib.effect.distort.RipplesGL
import com.bravotec.paplib.effect.distort.WhirlGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * The tip is read during construction, so the fragment's resources must be reachable when the
 * group is created.
 */
class DistortForChromaGroup(model: Model, fragment: FragmentMain) : EffectGroup(
    "Distort", R.drawable.deform,
    fragment.resources.getString(R.string.tip_distortions_for_chroma),
    arrayOf(
        RipplesGL(model),
        WhirlGL(model),
        BumpGL(model),
        GlobeGL(model),
        MarbleGL(model),
        QuickSilverGL(model)
    )
)
