/*
 * Defines the "Multi Distort" effect type on LocusEffectType. Unlike the DynamicEffectType effects
 * here, its superclass also receives the model and the FragmentMain. Its generator creates the
 * multi-distort filter from the pre-filter. The init block binds five references, adds window
 * translation and scaling that both use model_scale, checks "moveAndScale" and finally calls
 * setPro. A second option name, "moveAndScaleLocus", is passed up together with
 * LOCUS_MODE_WITH_CD.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.LOCUS_MODE_WITH_CD
import com.bravotec.paplib.ui.Parameters.Utils_2.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils_2.VARIABILITY
import com.bravotec.util.Generator

class MultiDistort(model: Model, fragment: FragmentMain) :
    LocusEffectType(
        model, fragment,
        "Multi Distort",
        Generator {
            com.bravotec.paplib.filter.distort.MultiDistort.create(
                model.preFilter,
                0.0f, 0.0f, 4.0f / 3.0f, 20.0f, 20.0f
            )
        },
        INTENSITY_RELATIVE, RANDOMSEED, VARIABILITY, LOCUS_MODE_WITH_CD,
        "moveAndScale", "moveAndScaleLocus"
    ) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "variability", "this")
        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            "model_x",
            "model_y",
            true,
            "model_scale"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        // setPro is called last, after all references and gestures are registered.
        setPro()
    }
}
