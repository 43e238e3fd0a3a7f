/*
 * Registers a block-corruption glitch titled "Overflow" as a locus effect, with its generator
 * stacking the filter on model.preFilter. The init block binds nine parameter names to that filter
 * and attaches window translation and scaling to the "moveAndScale" control. It then calls setPro
 * last.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BlockCorrupt5(model: Model,
                    fragment: FragmentMain) : LocusEffectType(model, fragment, "Overflow",
        Generator {
            com.bravotec.paplib.filter.glitch.BlockCorrupt5.create(model.preFilter,
                    10, 5f, 30f, 0.1f, 0f, 100f, 100f)
        },
        Parameters.Utils_2.COUNT_1_100,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScale",
        "moveAndScaleLocus") {

    init {
        // Every binding targets "this", the generated filter itself, because this effect adds no
        // named inner references.
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")

        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
        // setPro is called after all bindings and gesture wiring, so it runs on an effect that is
        // already fully configured.
        setPro()
    }
}
