/*
 * Registers a block-corruption glitch as a locus effect titled "Position". The superclass receives
 * a generator for the filter, the parameter entries to show and the names of two move-and-scale
 * controls. The init block then binds parameters and wires the window gestures.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BlockCorrupt4(model: Model,
                    fragment: FragmentMain) : LocusEffectType(model, fragment, "Position",
        Generator {
            /**
             * The lambda reads model.preFilter when the generator runs, so the filter is stacked
             * on whatever pre-filter is current at that moment.
             */
            com.bravotec.paplib.filter.glitch.BlockCorrupt4.create(model.preFilter,
                    10, 5f, 30f, 0.25f, 0f, 100f, 100f)
        },
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.COUNT_1_100,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScale",
        "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")

        // Both gesture bindings use Window mode, which pairs with the "moveAndScale" control that
        // addChecked marks below.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
    }
}
