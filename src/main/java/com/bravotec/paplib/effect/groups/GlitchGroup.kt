/*
 * Builds the glitch group from eight effects that all share one model: four channel and offset
 * effects from the glitch package and four linear-ghosting variants from the overlay package.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.glitch.ChannelSwapGL
import com.bravotec.paplib.effect.glitch.ColorOffsetGL
import com.bravotec.paplib.effect.glitch.RGBOffsetGL
import com.bravotec.paplib.effect.glitch.RGBWaveOffsetGL
import com.bravotec.paplib.effect.overlay.LinearGhostingColoredGL
import com.bravotec.paplib.effect.overlay.LinearGhostingDarkGL
import com.bravotec.paplib.effect.overlay.LinearGhostingGL
import com.bravotec.paplib.effect.overlay.LinearGhostingLightGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * Only RGBOffsetGL and RGBWaveOffsetGL are built without the fragment; the other six also take it.
 * The title is a fixed string, while the tip comes from string resources.
 */
class GlitchGroup(model : Model, fragment : FragmentMain) : EffectGroup(
    "Glitch",
    R.drawable.ic_glitch,
    fragment.resources.getString(R.string.tip_glitch),
    arrayOf(
        RGBOffsetGL(model),
        ColorOffsetGL(model, fragment),
        RGBWaveOffsetGL(model),
        LinearGhostingGL(model,fragment),
        LinearGhostingLightGL(model,fragment),
        LinearGhostingDarkGL(model,fragment),
        LinearGhostingColoredGL(model,fragment),
        ChannelSwapGL(model, fragment)
    )
)
