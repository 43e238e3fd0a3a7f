/*
 * Registers the "Cathodic Ray" dynamic effect on model.preFilter, binding intensity, balance and
 * phase to it. It attaches window translation and scaling to "moveAndScale", then calls setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * This constructor takes only the model and hands DynamicEffectType just a title, a generator,
 * parameters and one control name.
 */
class CathodicRayGL(model: Model) : DynamicEffectType("Cathodic Ray",
        Generator {
            com.bravotec.paplib.filter.glitch.CathodicRayGL.create(model.preFilter,
                    25f, 10f, 0f, 0f)
        },
        Parameters.Utils_2.INTENSITY,
        Parameters.Utils_2.BALANCE,
        "moveAndScale") {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "phase", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")
        setPro()
    }
}
