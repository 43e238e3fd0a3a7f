/*
 * Sets up the Circles effect from a CircleStreaksGL filter made with white and black defaults,
 * exposing regularity, radius, variability, colour, aspect and angle parameters. Init links seven
 * model keys to that filter, adds Window-mode move and scale gestures over the model_* keys, and
 * flags the effect with setPro.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR2A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR_VARIABILITY
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.RADIUS
import com.bravotec.paplib.ui.Parameters.Utils_2.RADIUS_VARIABILITY
import com.bravotec.paplib.ui.Parameters.Utils_2.REGULARITY

class CircleStreaksGL(model: Model) : DynamicEffectType("Circles",
    { com.bravotec.paplib.filter.generator.CircleStreaksGL.create(Color.WHITE, Color.BLACK, 10.0f, 1) },
    REGULARITY, RADIUS, RADIUS_VARIABILITY, COLOR_VARIABILITY,
    COLOR1A, COLOR2A,
    ASPECT_RATIO, MODEL_ANGLE,
    "moveAndScale") {

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(
            FragmentMain.DelegationMode.Window, "model_x", "model_y",
            true, "model_scale", "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
