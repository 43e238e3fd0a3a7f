/*
 * Builds the Photo Mask effect as a two-stage chain: a BreakDichotomic shatter pass over the
 * pre-filter feeds an EdgeGridGL mask. The shatter stage is registered as "shatter" so that init
 * can address it. Intensity, count and seed go to the shatter stage, colour and thickness go to
 * the mask, and shape pan and scale gestures are delegated to the shatter filter.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.glitch.BreakDichotomic
import com.bravotec.paplib.filter.glitch.EdgeGridGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class PhotoMask(model: Model, fragment: FragmentMain) : DynamicEffectType("Photo Mask",
    {
        val shatter = BreakDichotomic.create(model.preFilter, BREAK_INTENSITY, BREAK_SCALE, 0.0f, 0.0f);

        /**
         * These args come from the companion constants, so every new instance starts from the same
         * argument values.
         */
        shatter.setArg("mode", BREAK_MODE);
        shatter.setArg("count", BREAK_ITERATIONS);
        shatter.setArg("random_seed", BREAK_SEED);

        val mask = EdgeGridGL.create(shatter);

        /**
         * Without this named reference, the "shatter" bindings and the delegation set up in init
         * would have no filter to target.
         */
        mask.addRef("shatter", shatter);

        mask
    },

    Parameters.Utils_2.INTENSITY,
    Parameters.Utils_2.COUNT_1_32,
    Parameters.Utils_2.RANDOMSEED,
    Parameters.Utils_2.COLOR1A,
    Parameters.Utils_2.THICKNESS,

    "moveAndScaleShape"
) {
    init {
        pictureReferential = PictureReferential.HEIGHT2

        applySetRefAction(model, "intensity", "shatter")
        applySetRefAction(model, "count", "shatter")
        applySetRefAction(model, "random", "shatter")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "thickness", "this")

        setAsDelegatedFilters(FragmentMain.DelegationMode.ScaleAndPanShape, "shatter")
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
            "model_x", "model_y", "model_scale", false, false);

        addChecked("moveAndScaleShape")
    }

    // Starting arguments for the shatter stage; changing them changes the initial look of every
    // new Photo Mask.
    companion object {
        const val BREAK_INTENSITY = 18.3927f
        const val BREAK_SCALE = 0.056881383f
        const val BREAK_ITERATIONS = 12
        const val BREAK_SEED = 38.96837f
        const val BREAK_MODE = 9
    }

}
