package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.Rainbow
import com.bravotec.paplib.effect.lights.BokehLights
import com.bravotec.paplib.effect.lights.DirectionalLightGL
import com.bravotec.paplib.effect.lights.SpotLightGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * Rainbow is imported from the color package but is listed here. Rainbow and the two GL lights
 * also need the fragment.
 */
class LightsGroup(model: Model, fragment: FragmentMain) : EffectGroup(
    "Lights", R.drawable.ic_light, fragment.resources.getString(R.string.tip_lights),
    arrayOf(
        BokehLights(model),
        DirectionalLightGL(model, fragment),
        SpotLightGL(model, fragment),
        Rainbow(model, fragment)
    )
)
