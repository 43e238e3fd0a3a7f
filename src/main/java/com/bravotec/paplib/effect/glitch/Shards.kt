/*
 * Defines the Shards effect as a LocusEffectType. Its factory builds a PaletteToImageJ stage and
 * passes it into a QuadPartDichotomic filter over the pre-filter, then attaches that stage to the
 * filter under the reference name "palette". In init, the model's palette key is routed to that
 * reference while the other keys go to "this". Shape translation and scaling are then added, and
 * the effect is marked with setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.QuadPartDichotomic
import com.bravotec.paplib.filter.palette.PaletteToImageJ
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Shards(model: Model, fragment: FragmentMain): LocusEffectType(model, fragment,
        "Shards",
        {
            val palette = PaletteToImageJ().apply { setArg("palette", intArrayOf(0)) }
            /**
             * addRef registers the palette stage under "palette", the name targeted by
             * applySetRefAction(model, "palette", "palette") in init. Without this line, no
             * reference with that name would be registered on the filter.
             */
            QuadPartDichotomic.create(model.preFilter, palette, 1f / 15f, 0f, 0f).apply { addRef("palette", palette) }
        },
        Parameters.Utils.PALETTES_8BIT,
        if (model.settings.hasDev()) Parameters.Utils.MODE_0_10 else null,
        Parameters.Utils.BALANCE,
        Parameters.Utils.RANDOMSEED,
        Parameters.Utils.REGULARITY,
        Parameters.Utils.THICKNESS,
        Parameters.Utils.COLOR1A,
        Parameters.Utils.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus",
        "moveAndScaleShape"
) {
    init {
        applySetRefAction(model, "palette", "palette")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "regularity", "this")
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        // moveAndScaleShape is checked even though moveAndScaleLocus comes first in the
        // constructor's mode list.
        addChecked("moveAndScaleShape")
        setPro()
    }
}
