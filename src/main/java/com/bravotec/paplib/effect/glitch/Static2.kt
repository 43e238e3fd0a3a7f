/*
 * Defines a second effect that is also labelled "Static", built on the Static2 filter, so two
 * effects share that display name. The generator creates the filter from model.preFilter and sets
 * two arguments before returning it. LocusEffectType receives twelve parameter descriptors and two
 * option strings. The init block binds twelve argument names to the model, then wires window
 * translation and scaling with the flag true.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Glitch effect "Static", built on [com.bravotec.paplib.filter.glitch.Static2]
 */
class Static2(model: Model, fragment: FragmentMain) : LocusEffectType(
        model,
        fragment,
        "Static",
        Generator {
            val filter = com.bravotec.paplib.filter.glitch.Static2.create(model.preFilter, 1.0f, 0f, 0f)
            /**
             * These calls act on the new filter before it leaves the lambda, so every filter this
             * generator yields starts with these brightness and mode values. The last expression,
             * filter, is the lambda's result.
             */
            filter.setArg("brightness", 25f)
            filter.setArg("mode", 9f)
            filter
        },
        Parameters.Utils_2.INTENSITY,
        Parameters.Utils_2.COVERAGE,
        Parameters.Utils_2.BALANCE,
        Parameters.Utils_2.COLOR_SCHEME,
        Parameters.Utils_2.MODE,
        Parameters.Utils_2.SUB_ASPECT_RATIO,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils_2.BRIGHTNESS_MUL,
        Parameters.Utils_2.CONTRAST,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScale",
        "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "coverage", "this")
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "brightness", "this")
        applySetRefAction(model, "contrast", "this")
        // model_scale follows the flag, but no angle key is passed.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true);
        addChecked("moveAndScale")
    }

}
