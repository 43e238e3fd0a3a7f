package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.breaks.BrokenGlassGL
import com.bravotec.paplib.effect.breaks.ShuffleGL
import com.bravotec.paplib.effect.breaks.StripesGL
import com.bravotec.paplib.effect.distort.BumpyGlassGL
import com.bravotec.paplib.effect.distort.LinearRipplesGL
import com.bravotec.paplib.effect.distort.SlimGL
import com.bravotec.paplib.effect.fractal.MandelbrotGL
import com.bravotec.paplib.effect.mirror.HexKaleidoscopeGL
import com.bravotec.paplib.effect.mirror.HexTilesGL
import com.bravotec.paplib.effect.mirror.KaleidoscopeGL
import com.bravotec.paplib.effect.mirror.RectTilesGL
import com.bravotec.paplib.effect.mirror.TriangleTilesGL
import com.bravotec.paplib.effect.polar.MirroredPolarGL
import com.bravotec.paplib.effect.polar.PolarGL
import com.bravotec.paplib.effect.polar.Spiral1GL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * The transformations of the chroma model that the distort group leaves out: stripes and
 * shuffles, glass, polar and spiral mappings, tiles, kaleidoscopes and the Mandelbrot mapping.
 * Every effect here is built from the model alone. The tip is read from the fragment's resources
 * during construction.
 */
class AlchemyForChromaGroup(model : Model, fragment : FragmentMain) : EffectGroup(
    "Alchemy",
    R.drawable.ic_alchemy,
    fragment.resources.getString(R.string.tip_alchemy_for_chroma),
    arrayOf(
        StripesGL(model),
        ShuffleGL(model),
        BrokenGlassGL(model),
        BumpyGlassGL(model),
        LinearRipplesGL(model),
        SlimGL(model),

        PolarGL(model),
        MirroredPolarGL(model),
        Spiral1GL(model),

        RectTilesGL(model),
        TriangleTilesGL(model),
        HexTilesGL(model),
        KaleidoscopeGL(model),
        HexKaleidoscopeGL(model),
        MandelbrotGL(model)
    )
)
