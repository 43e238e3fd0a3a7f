/*
 * Defines the Punch Card effect: a locus effect whose filter is a NoiseColumnsGL built on the
 * model's pre-filter, and that filter is exposed through the listed parameters and two gesture
 * modes. The init block binds each parameter to that filter, then wires shape pan and scale
 * gestures to its model_x, model_y and model_scale arguments.
 */
package com.bravotec.paplib.effect.glitch

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.NoiseColumnsGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class NoiseColumns(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Punch Card",
    {
        /**
         * White and red are the colours the filter is created with; the colour parameter bound in
         * init acts on this same filter.
         */
        val noise = NoiseColumnsGL.create(model.preFilter, 7, Color.WHITE, Color.RED);

        noise
    },

    Parameters.Utils_2.COUNT_1_32,
    Parameters.Utils_2.BALANCE,
    Parameters.Utils_2.VARIABILITY,
    Parameters.Utils_2.SUB_ASPECT_RATIO,
    Parameters.Utils_2.RANDOMSEED,
    Parameters.Utils_2.COLOR1A_PRO,
    Parameters.Utils_2.COLOR2A_PRO,
    Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD,

    "moveAndScaleShape",
    "moveAndScaleLocus"

) {
        init {
                // "this" targets the filter returned by the builder lambda above, since no other
                // named reference is registered for this effect.
                applySetRefAction(model, "count", "this")
                applySetRefAction(model, "balance", "this")
                applySetRefAction(model, "variability", "this")
                applySetRefAction(model, "sub_aspect_ratio", "this")
                applySetRefAction(model, "random", "this")
                applySetRefAction(model, "color", "this")
                applySetRefAction(model, "phase", "this")

                add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
                addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)

                // Of the two listed modes, moveAndScaleShape starts selected, matching the
                // ScaleAndPanShape delegation wired just above.
                addChecked("moveAndScaleShape")
        }
}
