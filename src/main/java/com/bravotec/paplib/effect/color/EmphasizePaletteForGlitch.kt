/*
 * Builds the same palette emphasis graph as EmphasizePaletteForChroma, but with a different
 * three-color palette and on LocusEffectType. That base type also receives the fragment,
 * Utils.LOCUS_MODE_WITH_CD and the "moveAndScaleLocus" key. The lambda builds the filters. The
 * init block then binds the same eight parameters as the chroma variant and enables the locus
 * toggle.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.color.EmphasizeByPaletteGL
import com.bravotec.paplib.filter.palette.PaletteToImageJ
import com.bravotec.paplib.filter.type.Array
import com.bravotec.paplib.filter.type.Integer
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class EmphasizePaletteForGlitch(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Palette Emphasis", {
    val palette = PaletteToImageJ().apply {
        // The constant palette holds three packed color ints. Only these values and the palette
        // parameter descriptor differ from the chroma variant.
        setArg("palette", Constant(
                intArrayOf(-11141121, -256, -43521),
                Array(Integer())))
    }
    EmphasizeByPaletteGL.create(model.preFilter, palette, INTENSITY, TOLERANCE, HARDNESS, SATURATION).apply {
        // The "palette" ref name must match the second argument of the first applySetRefAction
        // call below.
        addRef("palette", palette)
    }
}, Utils.INTENSITY,
        Utils.TOLERANCE,
        Utils.HARDNESS,
        Utils.PALETTES_EMPHASIZE_GLITCH,
        Utils.SATURATION,
        Utils.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus") {
    init {
        applySetRefAction(model, "palette", "palette")
        applySetRefAction(model, "blur", "adjust")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "tolerance", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "color", "this")
        // Keep this string identical to the "moveAndScaleLocus" key given to the superclass
        // constructor.
        addChecked("moveAndScaleLocus")
    }

    companion object {

        /**
         * Companion defaults can be read inside the superclass constructor lambda, where instance
         * state is unavailable.
         */
        private val INTENSITY = 100f

        private val TOLERANCE = 50f

        private val HARDNESS = 35f

        private val SATURATION = 50f
    }
}
