/*
 * Defines the "Quartz" locus effect. The superclass receives three things: a factory lambda that
 * builds the iterated-cells filter on the model's preFilter, the parameter descriptors, and the
 * gesture mode names. The init block then binds each named parameter to the filter itself ("this")
 * and registers window-mode translation and scaling gestures.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.IteratedCellsGL as IteratedCellsGLFilter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class IteratedCellsGL(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment,
    shortName = "Quartz",
    create = { IteratedCellsGLFilter.create(model.preFilter, steps, 5f, 2.5f, 4f, 0f, 100f, 100f) },
    Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.COUNT_1_100,
    Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils_2.REGULARITY, Parameters.Utils_2.RANDOMSEED,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD,
    "moveAndScale", "moveAndScaleLocus"
) {

    // steps lives in the companion because the create lambda sits in the superclass constructor
    // call, where instance members are not yet reachable, while companion constants are.
    companion object {
        const val steps = 5
    }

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
        applySetRefAction(model, "pixelation", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
