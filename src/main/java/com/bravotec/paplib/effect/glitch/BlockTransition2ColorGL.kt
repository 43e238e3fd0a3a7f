/*
 * Defines the "Block Fade" dynamic effect, which builds its filter on demand through a Generator
 * from the model's pre-filter, then registers reference actions and Window-delegated translation
 * and scaling controls when constructed.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.glitch.BlockTransition2Color
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.COLOR1A
import com.bravotec.paplib.ui.COLOR2A
import com.bravotec.paplib.ui.DAMPENING_RELATIVE
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.MODEL_ANGLE_NAMED_ANGLE
import com.bravotec.paplib.ui.RANDOMSEED
import com.bravotec.paplib.ui.REGULARITY
import com.bravotec.util.Generator

/**
 * Besides fixed numbers and two color constants, the generator passes -PI/2, a negative quarter
 * turn in radians; the keys that follow name the effect's parameters.
 */
class BlockTransition2ColorGL(model: Model) : DynamicEffectType("Block Fade",
        Generator { BlockTransition2Color.create(model.preFilter, 80f, 10f, 98f, 30f, -Math.PI.toFloat() / 2, -0xff01, -0xff0001.toInt()) },
        INTENSITY_RELATIVE, DAMPENING_RELATIVE, MODEL_ANGLE_NAMED_ANGLE, REGULARITY, RANDOMSEED, COLOR1A,
        COLOR2A, "moveAndScaleShape") {

    // Registers six reference actions on the model, each keyed by a setting name and pointing at
    // "this".
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "color", "this")

        // Translation and scaling both use Window delegation and share the "model_scale" key.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, "model_scale", expectedValue = true)
        // This key differs from "moveAndScaleShape", which is passed to the superclass.
        addChecked("moveAndScale")

    }
}
