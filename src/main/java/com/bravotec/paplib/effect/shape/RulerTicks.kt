/*
 * Defines the "Ruler 2025" effect around the shapes RulerTicks filter, with glow, angle and color
 * descriptors; init links intensity, phase, color and glow and binds Window translation and
 * scaling.
 */
package com.bravotec.paplib.effect.shape

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.Window
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.GLOW
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE

/**
 * Fully qualified because the filter class shares this class's simple name.
 */
class RulerTicks(model: Model) :
    DynamicEffectType(
        "Ruler 2025",
        { com.bravotec.paplib.filter.shapes.RulerTicks.create(model.preFilter) },
        GLOW,
        MODEL_ANGLE,
        COLOR1A,
        "moveAndScale"
    ) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "glow", "this")

        // Passes false as the fourth argument, as the other Window-mode effects do.
        add2xTranslation(Window, "model_x", "model_y",false)
        addScaling(Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")
    }
}
