/*
 * Defines the "Linear Ripples" effect type. Its generator creates the linear-ripples filter from
 * the pre-filter with fixed starting arguments. The init block binds the phase, intensity,
 * regularity and perspective references, adds window pan and scale, and checks the "moveAndScale"
 * option. Three parameter descriptors go to the superclass.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.PERSPECTIVE
import com.bravotec.util.Generator
import kotlin.math.PI

class LinearRipplesGL(model: Model) : DynamicEffectType(
    "Linear Ripples",
    Generator {
        /**
         * The last argument is PI / 6, about 0.5236 radians, or 30 degrees.
         */
        com.bravotec.paplib.filter.distort.LinearRipplesGL.create(
            model.preFilter,
            0.0f,
            0.0f,
            0.75f,
            20.0f,
            PI.toFloat() / 6
        )
    },
    INTENSITY_RELATIVE, PERSPECTIVE, MODEL_ANGLE,
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "perspective", "this")
        // Like Globe and the two Ripples effects, this passes no flag or scale key to the
        // translation and scaling calls.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
    }
}
