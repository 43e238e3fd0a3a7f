/*
 * Builds the palette posterize effect. model.preFilter passes through a ColorAdjustGL stage, then
 * PosterizeByPaletteGL maps colors using a palette supplied by a PaletteToImageJ object. Both
 * helpers are registered by name, so the init block can send palette changes to the palette
 * source, and contrast, blur and saturation to the adjust stage.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.ColorAdjustGL
import com.bravotec.paplib.filter.color.PosterizeByPaletteGL
import com.bravotec.paplib.filter.palette.PaletteToImageJ
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class PosterizePaletteGL(model: Model) : DynamicEffectType("Palette Posterize", Generator {
        val rgb = ColorAdjustGL.create(model.preFilter, 0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 5f)
        val p2i = PaletteToImageJ()
        /**
         * Seeds a default five-color palette that the model's palette setting can later replace.
         */
        p2i.setArg("palette", intArrayOf(-9333089, -16764593, -2615007, -203608, -3422305))
        val gl = PosterizeByPaletteGL.create(rgb, p2i)
        gl.addRef("adjust", rgb)
        gl.addRef("palette", p2i)
        return@Generator gl
}, Parameters.PALETTES, Parameters.CONTRAST, Parameters.SATURATION, Parameters.BLUR) {
    init {
        applySetRefAction(model, "palette", "palette")
        applySetRefAction(model, "contrast", "adjust")
        applySetRefAction(model, "blur", "adjust")
        applySetRefAction(model, "saturation", "adjust")
        applySetRefAction(model, "count", "this")
    }

}
