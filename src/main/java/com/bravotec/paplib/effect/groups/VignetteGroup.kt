/*
 * Builds the vignette group from four VignetteShapeGL variants over Shapes.FALLOFF_CIRCLE plus one
 * VignetteToColorGL effect, all sharing the model and fragment.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.VignetteShapeGL
import com.bravotec.paplib.effect.color.VignetteToColorGL
import com.bravotec.paplib.filter.shapes.Shapes
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * In each shape variant the first flag is true and exactly one of the next four is set, following
 * the names in order: brightness, contrast, saturation, hue. The last flag is true only for
 * Contrast.
 */
class VignetteGroup(model : Model , fragment : FragmentMain) : EffectGroup(
    "Vignette",
    R.drawable.ic_vignette,
    fragment.resources.getString(R.string.tip_vignette_group),
    arrayOf(
        VignetteShapeGL(model, fragment , "Brightness", Shapes.FALLOFF_CIRCLE,true, true,  false,  false,   false,   false, false),
        VignetteShapeGL(model, fragment , "Contrast", Shapes.FALLOFF_CIRCLE,true, false ,true ,  false ,  false   ,false, true),
        VignetteShapeGL(model, fragment , "Saturation",Shapes.FALLOFF_CIRCLE,true,false,false,true   ,  false,false, false),
        VignetteShapeGL(model, fragment , "Hue",Shapes.FALLOFF_CIRCLE,true,false,false,false   , true  ,false, false),
        VignetteToColorGL(model, fragment )
    )
)
