/*
 * Defines the Memory Map effect as a LocusEffectType built on a Schema1GL filter over the model's
 * pre-filter. Its parameter list covers count, intensity, regularity, seed, thickness, sub-aspect
 * ratio, three colours, colour variability, angle and locus mode. In init, eight model keys are
 * linked to the filter reference "this", and translation and scaling on model_x, model_y and
 * model_scale are added with ScaleAndPanShape delegation.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.Schema1GL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Schema1(model: Model, fragment: FragmentMain) : LocusEffectType(
        model,
        fragment,
        "Memory Map",
        { Schema1GL.create(model.preFilter, 7, 20.2929f, 14.2481f, 0f, -1, 0, 0xFFFF0000.toInt()) },
        Parameters.Utils.COUNT_1_10_PRO,
        Parameters.Utils.INTENSITY_RELATIVE,
        Parameters.Utils.REGULARITY,
        Parameters.Utils.RANDOMSEED,
        Parameters.Utils.THICKNESS,
        Parameters.Utils.SUB_ASPECT_RATIO,
        Parameters.Utils.COLOR1A_PRO,
        Parameters.Utils.COLOR2A_PRO,
        Parameters.Utils.COLOR3A_PRO,
        Parameters.Utils.COLOR_VARIABILITY,
        Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils.LOCUS_MODE_WITH_CD,
        "moveAndScaleShape",
        "moveAndScaleLocus"
) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        // Of the two modes passed to the constructor, moveAndScaleShape is checked rather than
        // moveAndScaleLocus, matching the ScaleAndPanShape delegation used above.
        addChecked("moveAndScaleShape")
    }
}
