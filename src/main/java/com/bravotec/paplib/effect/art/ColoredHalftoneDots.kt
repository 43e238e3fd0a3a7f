/*
 * Defines the colored halftone effect. Its generator wraps a halftone filter built on the model's
 * pre-filter. The init block binds the intensity and phase controls to that filter, and routes
 * window drags and pinches to its model position and scale, with the move-and-scale tool checked.
 */
package com.bravotec.paplib.effect.art

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class ColoredHalftoneDots(model: Model, fragment: FragmentMain) :
    LocusEffectType(model, fragment, "Colored Halftone",
        Generator { com.bravotec.paplib.filter.art.ColoredHalftoneDots.create(model.preFilter, 0f, 0f, 50f, 100f) },
        Parameters.INTENSITY_RELATIVE, Parameters.LOCUS_MODE, Parameters.MODEL_ANGLE_NAMED_ANGLE,
        "moveAndScale", "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }

}
