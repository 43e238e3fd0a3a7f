/*
 * Defines Random Pixelate: a PaletteToImageJ stage supplies colours to the glitch
 * PixelateDichotomic filter over the pre-filter. That stage is registered as "palette" so that the
 * palette parameter reaches it. All other bindings target the pixelate filter itself. Shape pan
 * and scale gestures drive model_x, model_y and model_scale, and the effect is flagged through
 * setPro.
 */
package com.bravotec.paplib.effect.glitch

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.palette.PaletteToImageJ
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class PixelateDichotomic(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Random Pixelate",
    {
        val paletteToColors = PaletteToImageJ()

        /**
         * The palette starts as a single transparent entry; the palette parameter bound in init
         * targets this same stage.
         */
        paletteToColors.setArg("palette", intArrayOf(Color.TRANSPARENT))

        /**
         * The filter class is fully qualified because this effect class has the same simple name.
         */
        val pixelate = com.bravotec.paplib.filter.glitch.PixelateDichotomic.create(model.preFilter, paletteToColors, 0.04f, 0.0f, 0.0f)

        pixelate.addRef("palette", paletteToColors)

        pixelate
    },

    Parameters.Utils_2.PALETTES_8BIT,
    Parameters.Utils_2.RANDOMSEED,
    Parameters.Utils_2.REGULARITY,
    Parameters.Utils_2.THICKNESS,
    Parameters.Utils_2.COLOR1A,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD,

    "moveAndScaleLocus",
    "moveAndScaleShape"

) {
        init {
                applySetRefAction(model, "palette", "palette")
                applySetRefAction(model, "color", "this")
                applySetRefAction(model, "intensity", "this")
                applySetRefAction(model, "count", "this")
                applySetRefAction(model, "thickness", "this")
                applySetRefAction(model, "random", "this")
                applySetRefAction(model, "regularity", "this")

                add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
                        "model_x", "model_y");
                addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)

                addChecked("moveAndScaleShape")

                setPro()
        }
}
