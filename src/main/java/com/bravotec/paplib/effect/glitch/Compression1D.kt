/*
 * Sets up the "Compress" effect around the glitch Compression1D filter, which is created from the
 * model's pre-filter with the values 25, 0, 0 and 1. It wires two gesture modes: Window moves the
 * view_ keys and ScaleAndPanShape moves the model_ keys. Of the three gesture keys it offers, only
 * "moveAndScaleShape" is checked at the start.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Creates a LocusEffectType for 1D compression.
 *
 * @param model The model this effect is applied on.
 * @param fragment The fragment used to display this effect.
 */
class Compression1D(model: Model, fragment: FragmentMain)
    : LocusEffectType(model, fragment,
    "Compress",
    Generator { com.bravotec.paplib.filter.glitch.Compression1D.create(model.preFilter, 25f, 0f, 0f, 1f) },
    Parameters.Utils.INTENSITY_RELATIVE,
    Parameters.Utils.ANGLE,
    Parameters.Utils.LOCUS_MODE_WITH_CD,
    Parameters.Utils.DISPLACEMENT_FIELD,
    "moveAndScaleLocus", "moveAndScale", "moveAndScaleShape") {
    // Binds four parameter names, each with "this" as the reference.
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")

        // The view translation also gets the view_scale and view_angle keys, and it takes the same
        // true flag as the scaling call below it.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        // Shape mode pans and scales the model_ keys with false flags, separate from the view
        // wiring above.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")

        setPro()
    }
}
