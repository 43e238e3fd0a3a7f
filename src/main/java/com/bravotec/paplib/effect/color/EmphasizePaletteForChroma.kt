/*
 * Builds a palette emphasis effect. The lambda passed to the superclass constructor takes the
 * model's pre-filter output and a PaletteToImageJ filter fed with a fixed three-color palette,
 * then combines them with EmphasizeByPaletteGL. The init block binds each UI parameter to a named
 * target. The first name, "palette", is the ref registered in the lambda; most others use "this".
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.color.EmphasizeByPaletteGL
import com.bravotec.paplib.filter.palette.PaletteToImageJ
import com.bravotec.paplib.filter.type.Array
import com.bravotec.paplib.filter.type.Integer
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils

class EmphasizePaletteForChroma(model: Model) : DynamicEffectType("Palette Emphasis", {
    /**
     * The palette argument is a Constant typed as an array of integers, holding three packed color
     * ints.
     */
    val palette = PaletteToImageJ().apply {
        setArg("palette", Constant(
                intArrayOf(-16736032, -2097110, -1711),
                Array(Integer())))
    }
    EmphasizeByPaletteGL.create(model.preFilter, palette, INTENSITY, TOLERANCE, HARDNESS, SATURATION).apply {
        // Registering the palette filter under "palette" lets applySetRefAction(model, "palette",
        // "palette") below find it by that name.
        addRef("palette", palette)
    }
}, Utils.INTENSITY,
        Utils.TOLERANCE,
        Utils.HARDNESS,
        Utils.PALETTES_EMPHASIZE,
        Utils.SATURATION) {
    init {
        applySetRefAction(model, "palette", "palette")
        applySetRefAction(model, "blur", "adjust")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "tolerance", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "color", "this")
    }

    companion object {

        /**
         * These defaults sit in the companion because an argument to the superclass constructor,
         * including this lambda, cannot use instance members.
         */
        private val INTENSITY = 100f

        private val TOLERANCE = 50f

        private val HARDNESS = 35f

        private val SATURATION = 50f
    }
}
