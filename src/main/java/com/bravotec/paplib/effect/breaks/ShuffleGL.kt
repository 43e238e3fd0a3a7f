/*
 * Registers the square shuffle effect from the distort package's ShuffleGL with four fixed
 * starting floats. It binds phase, intensity and perspective to the model, and adds window pan and
 * scale using the short form of both calls, with no flag argument.
 */
package com.bravotec.paplib.effect.breaks

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

/**
 * Pixels in a perspective view are permutated amongst themselves
 */
class ShuffleGL(model: Model) : DynamicEffectType(
        "Square Shuffle",
        Generator{ com.bravotec.paplib.filter.distort.ShuffleGL.create(model.preFilter, 0.0f,0.0f, 0.12f, 20.0f) },
        Utils.INTENSITY,
        Utils.ANGLE,
        Utils.VIEW_ANGLE,
        Utils.PERSPECTIVE,
        "moveAndScale") {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "perspective", "this")
        add2xTranslation(DelegationMode.Window, "model_x", "model_y")
        addScaling(DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
    }
}
