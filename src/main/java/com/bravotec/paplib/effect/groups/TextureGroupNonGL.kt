/*
 * Builds the texture effect group. EffectGroup gets a fixed title, the texture icon, a tip from
 * the fragment's resources and nine effects, each made from the shared model: grain, emboss,
 * contour, dehaze, sharpen, edge and median filters.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.FineGrain
import com.bravotec.paplib.effect.color.LargeGrain
import com.bravotec.paplib.effect.enhance.DarkContour
import com.bravotec.paplib.effect.enhance.Dehaze
import com.bravotec.paplib.effect.enhance.Emboss
import com.bravotec.paplib.effect.enhance.GaussianDifferenceEdges
import com.bravotec.paplib.effect.enhance.LightContour
import com.bravotec.paplib.effect.enhance.MedianGL
import com.bravotec.paplib.effect.enhance.Sharpen
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * The title is a literal and is not looked up in resources the way the tip is. The fragment is
 * used only for that tip lookup and is not passed to any effect.
 */
class TextureGroupNonGL(model: Model,
                        fragment: FragmentMain) : EffectGroup(
        "Texture",
        R.drawable.ic_texture,
        fragment.resources.getString(R.string.tip_textures), arrayOf(
        LargeGrain(model),
        FineGrain(model),
        Emboss(model),
        DarkContour(model),
        LightContour(model),
        Dehaze(model),
        Sharpen(model),
        GaussianDifferenceEdges(model),
        MedianGL(model)))
