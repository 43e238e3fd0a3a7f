/*
 * Defines the effect shown as "Site Plan". Its constructor gives the base type a lambda that
 * builds a QuadrantSamplingGL filter from model.preFilter, along with the list of Utils parameters
 * and the "moveAndScaleShape" name. The init block links named settings to this effect, binds pan
 * and scale gestures to the model_x, model_y and model_scale keys, and marks "moveAndScaleShape"
 * as checked.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.QuadrantSamplingGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class QuadrantSampling(model: Model, fragment: FragmentMain) : LocusEffectType(
    model, fragment, "Site Plan", { QuadrantSamplingGL.create(model.preFilter) },
    Utils.COUNT_1_10, Utils.INTENSITY_RELATIVE, Utils.REGULARITY, Utils.SUBDIVISION, Utils.THICKNESS,
    Utils.DETAIL, Utils.RANDOMSEED,
    Utils.COLOR1A_PRO, Utils.COLOR2A_PRO, Utils.COLOR3A_PRO, Utils.COLOR4A_PRO, Utils.BACKGROUND_COLOR,
    Utils.ASPECT_RATIO,
    "moveAndScaleShape"
) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "count2", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")

        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        // Translation and scaling both use the ScaleAndPanShape mode, which matches the
        // "moveAndScaleShape" name that addChecked selects below.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")
    }
}
