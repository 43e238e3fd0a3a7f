/*
 * Defines the "Rock Salt" locus effect over the rect-tiles filter, passing the companion's step
 * count of 7 into the factory lambda. Init binds the tile parameters, including sub_aspect_ratio,
 * to the filter and registers window gestures.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.IteratedRectTilesGL as IteratedRectTilesGLFilter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class IteratedRectTilesGL(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment,
    shortName = "Rock Salt",
    create = { IteratedRectTilesGLFilter.create(model.preFilter, steps, 15f, 0f, 5f) },
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.COUNT_1_100,
    Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils_2.SUB_ASPECT_RATIO,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD,
    "moveAndScale", "moveAndScaleLocus"
) {

    companion object {
        const val steps = 7
    }

    init {
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "pixelation", "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")
        // Unlike the cell effects, the trailing names here include model_angle as well as
        // model_scale, so this translation call is also handed the model angle parameter.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
