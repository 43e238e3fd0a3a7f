/*
 * Defines the Sector Scan effect as a LocusEffectType whose filter is a Schema2GL built on the
 * model's pre-filter. It lists count, intensity, balance, thickness, regularity, seed, three
 * colours, colour variability, angle and locus mode. Init links eight model keys, balance among
 * them, to the filter reference "this", then adds shape translation and scaling on model_x,
 * model_y and model_scale.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.Schema2GL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Schema2(model: Model, fragment: FragmentMain) : LocusEffectType(
        model,
        fragment,
        "Sector Scan",
        { Schema2GL.create(model.preFilter, 8, 0xFFFFFFFF.toInt(), 0xFF000000.toInt(), 0xFFFF0000.toInt()) },
        Parameters.Utils.COUNT_1_32,
        Parameters.Utils.INTENSITY_RELATIVE,
        Parameters.Utils.BALANCE,
        Parameters.Utils.THICKNESS,
        Parameters.Utils.REGULARITY,
        Parameters.Utils.RANDOMSEED,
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
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        // The checked mode is the shape mode, the first of the two strings given to the
        // constructor, and it agrees with the ScaleAndPanShape delegation on the two calls above.
        addChecked("moveAndScaleShape")
    }
}
