/*
 * Builds the saturation effect group, giving EffectGroup a label, an icon, a resource tip and four
 * effects backed by the model.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.BrightnessSCurve
import com.bravotec.paplib.effect.color.SaturationSCurve
import com.bravotec.paplib.effect.color.SelectiveDesaturation
import com.bravotec.paplib.effect.color.SelectiveSaturation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * Each effect here gets only the model, so the fragment is used just to look up the tip string at
 * construction.
 */
class SaturationGroupNonGL(model: Model, fragment: FragmentMain) : EffectGroup(
    "Saturation", R.drawable.ic_saturation2, fragment.resources.getString(R.string.tip_saturation_group),
    arrayOf(
        SelectiveSaturation(model),
        SelectiveDesaturation(model),
        SaturationSCurve(model), BrightnessSCurve(model)
    )
)
