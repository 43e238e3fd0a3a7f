/*
 * Defines the "Quicksilver" effect type by reusing the generic displacement-map filter, created
 * from the pre-filter with a single value of 75. It passes the plain INTENSITY and ANGLE
 * descriptors rather than the relative ones, plus DISPLACEMENT_FIELD. It binds phase, source and
 * intensity, adds window pan and scale tied to model_scale, checks "moveAndScale" and calls
 * setPro.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.distort.DisplacementMapGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.DISPLACEMENT_FIELD
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY
import com.bravotec.util.Generator

class QuickSilverGL(model: Model) : DynamicEffectType(
    "Quicksilver",
    Generator {
        DisplacementMapGL.create(
            model.preFilter, 75.0f
        )
    },
    INTENSITY, DISPLACEMENT_FIELD, ANGLE,
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
