/*
 * Registers a two-colour block transition as a locus effect titled "Block Fade". The generator
 * builds BlockTransition2Color on model.preFilter with fixed starting values, and init binds six
 * parameters to that filter. Move and scale gestures go to the shape rather than the whole window.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.BlockTransition2Color
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BlockFade(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Block Fade",
        Generator {
            BlockTransition2Color.create(model.preFilter, 80f, 10f, 98f, 30f,
                    -1.5707964f, -0xff01, -0xff0001)
        },
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.DAMPENING_RELATIVE,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.COLOR1A,
        Parameters.Utils_2.COLOR2A,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScaleShape",
        "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "color", "this")

        // Translation receives model_scale and model_angle in addition to x and y. Both calls use
        // ScaleAndPanShape, matching the "moveAndScaleShape" control checked below.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        addChecked("moveAndScaleShape")
    }
}
