/*
 * Declares the Wave effect: its generator builds a WaveGL filter on model.preFilter with fixed
 * literals, the superclass gets intensity, regularity and named-angle parameters, and the
 * initializer wires model keys and checks "moveAndScale".
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class WaveGL(model: Model) :
    DynamicEffectType("Wave",
        Generator { com.bravotec.paplib.filter.distort.WaveGL.create(model.preFilter, 0.0f, 0.0f, 0.025f, 20f, 100.0f) },
        Parameters.INTENSITY_RELATIVE,
        Parameters.REGULARITY,
        Parameters.MODEL_ANGLE_NAMED_ANGLE,
        "moveAndScale") {

    init {
        with(model) {
            // There are five set-ref actions, including count and phase, which have no descriptor
            // of their own in the constructor.
            applySetRefAction("count", "this")
            applySetRefAction("phase", "this")
            applySetRefAction("intensity", "this")
            applySetRefAction("regularity", "this")
            applySetRefAction("dampening", "this")

            add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
            addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        }
        addChecked("moveAndScale")
    }

}
