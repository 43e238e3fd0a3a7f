/*
 * Builds the texture group from nine effects: grain and height-shadow effects from the texture
 * package, plus emboss, contour, dehaze, sharpen and median effects from the enhance package.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.enhance.DarkContourGL
import com.bravotec.paplib.effect.enhance.DehazeGL
import com.bravotec.paplib.effect.enhance.EmbossGL
import com.bravotec.paplib.effect.enhance.LightContourGL
import com.bravotec.paplib.effect.enhance.MedianGL
import com.bravotec.paplib.effect.enhance.SharpenGL
import com.bravotec.paplib.effect.texture.Grain2GL
import com.bravotec.paplib.effect.texture.GrainGL
import com.bravotec.paplib.effect.texture.HeightShadowGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * Every effect is constructed with only the shared model. The title is fixed, and the tip lookup
 * needs the fragment attached to a context.
 */
class TextureGroup(model : Model , fragment : FragmentMain) : EffectGroup(
    "Texture",
    R.drawable.ic_texture,
    fragment.resources.getString(R.string.tip_textures),
    arrayOf(
        GrainGL(model),
        Grain2GL(model),
        EmbossGL(model),
        DarkContourGL(model),
        LightContourGL(model),

        DehazeGL(model),
        SharpenGL(model),

        HeightShadowGL(model),
        MedianGL(model)
    )
)
