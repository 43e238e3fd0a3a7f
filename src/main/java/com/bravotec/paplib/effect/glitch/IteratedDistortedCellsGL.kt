/*
 * Defines the "Copper" locus effect, built the same way as the cells effects. A lambda hands the
 * superclass a factory for the distorted-cells filter on model.preFilter, and init binds each
 * named parameter to that filter before adding window-mode pan, zoom and the checked mode.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.IteratedDistortedCellsGL as IteratedDistortedCellsGLFilter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class IteratedDistortedCellsGL(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment,
    shortName = "Copper",
    create = { IteratedDistortedCellsGLFilter.create(model.preFilter, steps, 5f, 18f, 4f, 0f, 100f, 100f) },
    Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.COUNT_1_100,
    Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils_2.REGULARITY, Parameters.Utils_2.RANDOMSEED,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD,
    "moveAndScale", "moveAndScaleLocus"
) {

    companion object {
        const val steps = 7
    }

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")
        applySetRefAction(model, "pixelation", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
