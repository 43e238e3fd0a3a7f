package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * LocusEffectType for "Ghosting Merge", built on the glitch ColorPickLocal filter.
 *
 * @param model The model this effect is applied on.
 * @param fragment The fragment used to display this effect.
 */
class ColorPickLocal(model: Model, fragment: FragmentMain)
    : LocusEffectType(model, fragment,
        "Ghosting Merge",
        Generator { com.bravotec.paplib.filter.glitch.ColorPickLocal.create(model.preFilter, 4, 0f, 0.2f) },
        Parameters.Utils.COUNT_1_100,
        Parameters.Utils.ANGLE,
        Parameters.Utils.MODE,
        Parameters.Utils.LOCUS_MODE_WITH_CD,
        Parameters.Utils.COLOR_FIELD,
        "moveAndScaleLocus", "moveAndScale") {
    // The same five names as in Color Reduce C are linked here, with mode listed last.
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "mode", "this")

        // No scale name follows the flag, so window translation here gets only model_x and
        // model_y, unlike Color Reduce C and Unique Colorize.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        // moveAndScale is one of the two mode names passed to the constructor. The other is
        // moveAndScaleLocus.
        addChecked("moveAndScale")
        setPro()
    }
}
