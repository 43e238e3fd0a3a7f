/*
 * Sets up the Four Corner Gradient effect from a filter seeded with blue, red, cyan and yellow
 * plus Math.PI.toFloat() / 2, about 1.5708f. Init ties the colour, phase, posterize and aspect
 * ratio keys to the filter's "this" reference. It then adds Window-mode move and scale gestures on
 * the model_* keys, checks "moveAndScale" and calls setPro.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR2A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR3A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR4A
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.POSTERIZE

class FourCornerGradientGL(model: Model) : DynamicEffectType("Four Corner Gradient",
    { com.bravotec.paplib.filter.generator.FourCornerGradientGL.create(Color.BLUE, Color.RED, Color.CYAN, Color.YELLOW, Math.PI.toFloat() / 2) },
    MODEL_ANGLE, COLOR1A, COLOR2A, COLOR3A, COLOR4A, ASPECT_RATIO, POSTERIZE,
    "moveAndScale"){

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(
            FragmentMain.DelegationMode.Window, "model_x", "model_y",
            true, "model_scale", "model_angle"
        )
        // Scaling is registered after a translation that already names model_scale, so model_scale
        // appears in both registrations.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }

}
