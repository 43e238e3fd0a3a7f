/*
 * Defines the "Bumped Glass" distortion, built on the double-sine filter rather than a bump
 * filter. Phase, intensity and dampening are bound to that filter, and window gestures move and
 * scale it. Like BumpGL, it is marked with setPro.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.distort.DoubleSineGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BumpyGlassGL(model: Model) : DynamicEffectType(
        "Bumped Glass",
        Generator {
            DoubleSineGL.create(
                    model.preFilter,
                    0f,
                    0f,
                    .01f,
                    10f,
                    0f
            )
        },
        Parameters.Utils_2.INTENSITY,
        Parameters.Utils_2.MODEL_ANGLE,
        "moveAndScale"
) {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, "model_scale")
        // The tag passed to addChecked matches the last string given to the constructor.
        addChecked("moveAndScale")
        setPro()
    }
}
