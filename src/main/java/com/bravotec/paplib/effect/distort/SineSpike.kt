/*
 * Defines the "Spike" effect type by reusing the RGB wave offset glitch filter, created from the
 * pre-filter with an integer 2 followed by ten floats. It binds only phase and power. It adds a
 * single combined translation-and-scaling gesture in ScaleAndPanShape mode on x1, y1 and scale1,
 * with both flags false. It then checks "moveAndScaleShape" and calls setPro.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.glitch.RGBWaveOffsetGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.POWER_RELATIVE
import com.bravotec.util.Generator

class SineSpike(model : Model) :
    DynamicEffectType(
        "Spike",
        Generator {
            RGBWaveOffsetGL.create(
                model.preFilter, 2, 0.0f, 0f, 0.4f, 0.1f,
                0.0f, 0.0f, 0.1f,
                0.0f, 0.0f, 0.1f
            )
        },
        MODEL_ANGLE_NAMED_ANGLE,
        POWER_RELATIVE,
        "moveAndScaleShape"
    ) {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "power", "this")
        // Unlike the other effects, this uses one combined call, and its keys are x1, y1 and
        // scale1 rather than the model_ or view_ keys.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x1", "y1", "scale1", false, false)
        addChecked("moveAndScaleShape")
        setPro()
    }
}
