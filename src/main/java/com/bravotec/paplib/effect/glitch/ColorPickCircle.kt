package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.ColorPickOrigin
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * LocusEffectType for "Color Reduce C", built on [ColorPickOrigin].
 *
 * @param model The model this effect is applied on.
 * @param fragment The fragment used to display this effect.
 */
class ColorPickCircle(model: Model, fragment: FragmentMain)
    : LocusEffectType(model, fragment,
        "Color Reduce C",
        Generator { ColorPickOrigin.create(model.preFilter, 2, 4, 0f, 1f) },
        Parameters.Utils.COUNT_1_100,
        Parameters.Utils.ANGLE,
        Parameters.Utils.LOCUS_MODE_WITH_CD,
        Parameters.Utils.DISPLACEMENT_FIELD,
        "moveAndScaleLocus", "moveAndScale") {
    // These five links all run before any gesture handler below is added.
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")

        // Window translation moves model_x and model_y and is also given model_scale, the same
        // name that addScaling on the next line drives.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        // moveAndScale is one of the two mode names passed to the constructor. The other is
        // moveAndScaleLocus.
        addChecked("moveAndScale")
        setPro()
    }
}
