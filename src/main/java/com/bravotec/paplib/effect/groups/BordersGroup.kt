package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.border.BubbleBorder
import com.bravotec.paplib.effect.border.CristalBorder
import com.bravotec.paplib.effect.border.DisplacedBorder
import com.bravotec.paplib.effect.border.DotBorder
import com.bravotec.paplib.effect.border.ExternalBorderedColor
import com.bravotec.paplib.effect.border.ExternalUnevenBorderedColor
import com.bravotec.paplib.effect.border.MarkerBorder
import com.bravotec.paplib.effect.border.PhotoLabel
import com.bravotec.paplib.effect.border.TechnicalGrid
import com.bravotec.paplib.effect.border.WeaveBorder
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * The border and frame effects of the border package. Only PhotoLabel also takes the fragment. The
 * tip is read from the fragment's resources during construction, so the fragment must already be
 * attached.
 */
class BordersGroup(model : Model, fragment : FragmentMain) : EffectGroup(
    "Borders",
    R.drawable.ic_borders,
    fragment.resources.getString(R.string.tip_borders),
    arrayOf(
        ExternalBorderedColor(model),
        ExternalUnevenBorderedColor(model),
        DotBorder(model),
        MarkerBorder(model),
        BubbleBorder(model),
        CristalBorder(model),
        DisplacedBorder(model),
        WeaveBorder(model),

        PhotoLabel(model, fragment),
        TechnicalGrid(model)
    )
)
