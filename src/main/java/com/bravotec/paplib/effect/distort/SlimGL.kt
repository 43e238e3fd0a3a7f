/*
 * Declares the Slim distortion effect: the superclass gets a filter generator, relative intensity
 * and model angle parameters, and the "moveAndScale" key, while the initializer binds model keys
 * to it.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class SlimGL(model: Model) :
    DynamicEffectType("Slim",
        Generator { com.bravotec.paplib.filter.distort.SlimGL.create(model.preFilter, 0.0f, 0.0f, 0.75f, -30.0f, 20.0f) },
        Parameters.INTENSITY_RELATIVE,
        Parameters.MODEL_ANGLE,
        "moveAndScale") {

    init {
        with(model) {
            applySetRefAction("phase", "this")
            applySetRefAction("intensity", "this")
            applySetRefAction("dampening", "this")

            add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
            addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        }
        // This call is outside with(model), so it resolves on this effect type rather than the
        // model, and it uses the same key as the constructor's last argument.
        addChecked("moveAndScale")
    }

}
