/*
 * Defines the Pixelate effect: a five-colour PaletteToImageJ stage, registered as "palette", feeds
 * the PixelateVariableVariant filter over the pre-filter. Its translation and scaling use Window
 * delegation with model_scale passed along, and moveAndScale is the mode checked at start.
 */
package com.bravotec.paplib.effect.glitch

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.palette.PaletteToImageJ
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class PixelateVariableVariant(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Pixelate",
    {
        val paletteToColors = PaletteToImageJ()

        /**
         * The 0xFF… literals exceed Int.MAX_VALUE, so Kotlin types them as Long; toInt()
         * reinterprets each one as an ARGB colour int.
         */
        paletteToColors.setArg("palette", intArrayOf(Color.BLACK, 0xFF00A0E0.toInt(), 0xFFE0002A.toInt(), 0xFFFFFF55.toInt(), Color.WHITE))

        val pixelate = com.bravotec.paplib.filter.glitch.PixelateVariableVariant.create(model.preFilter, paletteToColors, 80.0f, -80.0f, 0.0f)

        pixelate.addRef("palette", paletteToColors)

        pixelate
    },

    Parameters.Utils_2.BALANCE,
    Parameters.Utils_2.DITHERING,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD,

    "moveAndScaleLocus",
    "moveAndScale"

) {

    init {
        applySetRefAction(model, "palette", "palette")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "dithering", "this")
        applySetRefAction(model, "balance", "this")

        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale");
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)

        addChecked("moveAndScale")
    }
}
