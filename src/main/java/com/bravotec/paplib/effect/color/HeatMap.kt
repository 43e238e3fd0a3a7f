/*
 * Builds a heat map look in three stages. The pre-filter output is blurred, the blurred image is
 * cut into contour bands, and the result is recolored through a 16-entry gradient palette. Each
 * stage is registered as a ref, so the init block can route the blur, count and thickness
 * parameters to it by name.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.color.GradientMapGL
import com.bravotec.paplib.filter.palette.PaletteToImageJ
import com.bravotec.paplib.filter.structural.Contour
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

/**
 * Approximating a heat map:
 *
 *
 * take blurred version of image
 * select levels bands
 * draw contours around each bands + color mapped
 */
class HeatMap(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Heat Map", {
    /**
     * The blur smooths the image so contour bands follow broad shapes rather than fine detail;
     * BLUR is its default strength.
     */
    val blur = DynamicEffectType.makeBlur(model, model.preFilter, BLUR)
    /**
     * The blurred image is passed as both inputs. LEVELS sets the default band count of 10, inside
     * the COUNT_1_32 parameter's range.
     */
    val contour = Contour.create(blur, blur, LEVELS, 0, -1)
    contour.setArg("thickness", THICKNESS)
    val palette = PaletteToImageJ().apply {
        // JANUS is passed directly as the palette argument, with no Constant wrapper.
        setArg("palette", JANUS)
    }
    GradientMapGL.create(contour, palette).apply {
        // These ref names are the targets used in the init block: "blur" for the blur parameter,
        // "contour" for count and thickness.
        addRef("blur", blur)
        addRef("contour", contour)
    }
}, Utils.BLUR,
        Utils.COUNT_1_32,
        Utils.THICKNESS) {
    init {
        applySetRefAction(model, "blur", "blur")
        applySetRefAction(model, "count", "contour")
        applySetRefAction(model, "thickness", "contour")
    }

    companion object {
        private val BLUR = 22f
        private val LEVELS = 10
        private val THICKNESS = 10f
        /**
         * Holds 16 packed color ints that GradientMapGL uses as its gradient.
         */
        private val JANUS = intArrayOf(-1115663, -3411971, -7023881, -10836254, -13996099, -15974777, -16704690,
                -15988444, -14350326, -11396094, -7651571, -4165080, -1661096, -404590, -266553, -1246998)
    }
}
