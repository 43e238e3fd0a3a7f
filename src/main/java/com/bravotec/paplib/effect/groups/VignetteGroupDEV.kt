/*
 * Has the same title, icon, tip and five effects as VignetteGroup. The only difference is that
 * Contrast is built with its last flag false, so every shape variant here has that flag off.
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
 * Both classes pass the literal title "Vignette" and the same icon, so nothing in the group itself
 * tells them apart. Edits to one argument list are not reflected in the other.
 */
class VignetteGroupDEV(model : Model , fragment : FragmentMain) : EffectGroup(
    "Vignette",
    R.drawable.ic_vignette,
    fragment.resources.getString(R.string.tip_vignette_group),
    arrayOf(
        VignetteShapeGL(model, fragment , "Brightness", Shapes.FALLOFF_CIRCLE,true, true,  false,  false,   false,   false, false),
        VignetteShapeGL(model, fragment , "Contrast", Shapes.FALLOFF_CIRCLE,true, false ,true ,  false ,  false   ,false, false),
        VignetteShapeGL(model, fragment , "Saturation",Shapes.FALLOFF_CIRCLE,true,false,false ,true   ,  false,false, false),
        VignetteShapeGL(model, fragment , "Hue",Shapes.FALLOFF_CIRCLE,true,false,false ,false   , true  ,false, false),
        VignetteToColorGL(model, fragment )
    )
)
