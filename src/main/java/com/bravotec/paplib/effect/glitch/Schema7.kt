/*
 * Defines the Figure effect as a LocusEffectType over a Schema7GL filter on the model's
 * pre-filter. Its parameter set is smaller than in the other Schema effects: sub-aspect ratio,
 * seed, two colours, angle and locus mode. Init links four model keys to "this" and adds shape
 * translation and scaling.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.Schema7GL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Schema7(model: Model, fragment: FragmentMain) : LocusEffectType(
        model,
        fragment,
        "Figure",
        { Schema7GL.create(model.preFilter, -1, 0) },
        Parameters.Utils.SUB_ASPECT_RATIO,
        Parameters.Utils.RANDOMSEED,
        Parameters.Utils.COLOR1A_PRO,
        Parameters.Utils.COLOR2A_PRO,
        Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils.LOCUS_MODE_WITH_CD,
        "moveAndScaleShape",
        "moveAndScaleLocus"
) {
    init {
        applySetRefAction(model, "sub_aspect_ratio", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        // The shape mode is checked by default, so the ScaleAndPanShape controls above are the
        // ones active at first.
        addChecked("moveAndScaleShape")
    }
}
