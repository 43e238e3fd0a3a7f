/*
 * Defines the "Flow" effect, which setPro marks as pro. It pairs a generator for a multi-whirl
 * filter over the model's pre-filter with nine parameter bindings, all aimed at the generated
 * filter itself ("this"). It also wires window-level translation and scaling to model_x, model_y
 * and model_scale.
 */
package com.bravotec.paplib.effect.art

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class IteratedMultiWhirlGL(model: Model) :
    DynamicEffectType("Flow",
        Generator { com.bravotec.paplib.filter.art.IteratedMultiWhirlGL.create(model.preFilter, 15, 10f, 50f, 4f, 0f, 100f, 100f) },
        Parameters.INTENSITY_RELATIVE,
        Parameters.COUNT_1_1000,
        Parameters.BALANCE,
        Parameters.MODEL_ANGLE,
        Parameters.REGULARITY,
        Parameters.RANDOMSEED,
        Parameters.RADIUS_VARIABILITY, Parameters.PERTURBATION,
        "moveAndScale") {

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")
        applySetRefAction(model, "random", "this")
        // Both gesture bindings name model_scale, so translation and scaling act on that one
        // parameter.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
