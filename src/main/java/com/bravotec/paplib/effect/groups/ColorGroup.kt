/*
 * Builds the color effect group from sixteen effects, created in one array when the group is
 * constructed. Every effect gets the same model, and TriColorizeGL and the three Hue effects also
 * receive the fragment.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.ColorReplaceGL
import com.bravotec.paplib.effect.color.ColorizeGL
import com.bravotec.paplib.effect.color.DuoToneGL
import com.bravotec.paplib.effect.color.Emphasize3GL
import com.bravotec.paplib.effect.color.EmphasizeGL
import com.bravotec.paplib.effect.color.EmphasizePaletteForChroma
import com.bravotec.paplib.effect.color.HueFanGL
import com.bravotec.paplib.effect.color.HueHillsGL
import com.bravotec.paplib.effect.color.HueTunnelGL
import com.bravotec.paplib.effect.color.PosterizePaletteGL
import com.bravotec.paplib.effect.color.PosterizeRGBLevelGL
import com.bravotec.paplib.effect.color.QuadToneGL
import com.bravotec.paplib.effect.color.SelectiveBrightnessGL
import com.bravotec.paplib.effect.color.SelectiveSaturationGL
import com.bravotec.paplib.effect.color.TriColorizeGL
import com.bravotec.paplib.effect.color.TriToneGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * The blank lines only split the list into runs of three, three, eight and two effects and do not
 * change the array. Each ColorGroup construction creates fresh effect instances, and the localized
 * tip lookup needs the fragment attached to a context.
 */
class ColorGroup(model : Model, fragment : FragmentMain) : EffectGroup(
    "Color",
    R.drawable.ic_colors2,
    fragment.resources.getString(R.string.tip_colorize_group),
    arrayOf(
        EmphasizeGL(model),
        Emphasize3GL(model),
        EmphasizePaletteForChroma(model),

        ColorizeGL(model),
        TriColorizeGL(model, fragment),
        ColorReplaceGL(model),

        PosterizeRGBLevelGL(model),
        PosterizePaletteGL(model),
        DuoToneGL(model),
        TriToneGL(model),
        QuadToneGL(model),
        HueTunnelGL(model, fragment),
        HueFanGL(model, fragment),
        HueHillsGL(model, fragment),

        SelectiveSaturationGL(model),
        SelectiveBrightnessGL(model)
    )
)
