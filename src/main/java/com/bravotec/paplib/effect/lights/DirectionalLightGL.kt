/*
 * Describes the directional light effect: a generator creates the color package's
 * DirectionalLightGL filter from the model's pre-filter with fixed starting arguments, including
 * an RGB color, and seven parameter descriptors follow. The constructor links model references,
 * then registers one combined handler for x, y and scale in shape mode before the check key.
 */
package com.bravotec.paplib.effect.lights

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class DirectionalLightGL(model: Model, fragment: FragmentMain) :
    DynamicEffectType(
        "Directional Light",
        Generator {
            /**
             * The lambda reads model.preFilter each time the generator runs, not once at
             * construction.
             */
            com.bravotec.paplib.filter.color.DirectionalLightGL.Companion.create(
                model.preFilter, 0.3f, Color.rgb(121, 173, 236), 50f, 0.8f
            )
        },
        Parameters.Utils.INTENSITY,
        Parameters.Utils.LIGHT_SOURCE_ANGLE,
        Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils.REGULARITY,
        Parameters.Utils.COLOR_VARIABILITY,
        Parameters.Utils.BLUR,
        Parameters.Utils.COLOR1A,
        "moveAndScaleShape"
    ) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "light_source_angle", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "blur", "this")

        add2xTranslationAndScaling(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            "model_x",
            "model_y",
            "model_scale",
            false,
            false
        )

        // Matches the final constructor argument.
        addChecked("moveAndScaleShape")
    }
}
