/*
 * Registers the Circuit Board effect, built from a Circuit filter created with white, black and
 * 10.0f. Its parameters are regularity, colour, aspect, roundedness, thickness, random seed, angle
 * and perspective. Init links nine model keys, including "random", "balance" and "perspective", to
 * the filter's "this" reference. It then adds Window-mode translation and scaling on model_x,
 * model_y, model_scale and model_angle. Unlike several sibling effects, it does not call setPro.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR2A
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.PERSPECTIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils_2.REGULARITY
import com.bravotec.paplib.ui.Parameters.Utils_2.ROUNDEDNESS
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS

/**
 * The annotation only silences warnings that nothing refers to this class by name; it has no
 * effect at run time.
 */
@Suppress("unused")
class Circuit(model: Model) : DynamicEffectType("Circuit Board",
    { com.bravotec.paplib.filter.generator.Circuit.create(Color.WHITE, Color.BLACK, 10.0f) },
    REGULARITY, COLOR1A, COLOR2A, ASPECT_RATIO, ROUNDEDNESS, THICKNESS, RANDOMSEED,
    MODEL_ANGLE, PERSPECTIVE,
    "moveAndScale"){
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "roundedness", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "perspective", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(
            FragmentMain.DelegationMode.Window, "model_x", "model_y",
            true, "model_scale", "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
