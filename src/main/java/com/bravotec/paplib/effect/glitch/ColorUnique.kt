package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * LocusEffectType for "Unique Colorize", built on the glitch ColorUnique filter.
 *
 * @param model The model this effect is applied on.
 * @param fragment The fragment used to display this effect.
 */
class ColorUnique(model: Model, fragment: FragmentMain)
    : LocusEffectType(model, fragment,
        "Unique Colorize",
        Generator { com.bravotec.paplib.filter.glitch.ColorUnique.create(model.preFilter, 4, 0f, 1f) },
        Parameters.Utils.COUNT_1_100,
        Parameters.Utils.SCALE_X,
        Parameters.Utils.SCALE_Y,
        Parameters.Utils.LOCUS_MODE_WITH_CD,
        Parameters.Utils.COLOR_FIELD,
        "moveAndScaleLocus", "moveAndScale") {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        // scale is linked where the other Color effects link phase, in line with SCALE_X and
        // SCALE_Y being passed instead of ANGLE.
        applySetRefAction(model, "scale", "this")

        // Window translation moves model_x and model_y and is also given model_scale, which
        // addScaling on the next line drives.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
