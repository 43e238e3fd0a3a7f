/*
 * Sets up the Random Gradient effect from a GradientsGL filter created with gray, 0.0f and 5.0f,
 * exposing angle, one colour, colour variability, random seed, aspect ratio and posterize. Init
 * links six model keys to the "this" reference and adds Window-mode move and scale gestures on
 * model_x, model_y, model_scale and model_angle. It then checks "moveAndScale".
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR_VARIABILITY
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.POSTERIZE
import com.bravotec.paplib.ui.Parameters.Utils_2.RANDOMSEED

@Suppress("unused")
class GradientsGL(model: Model) : DynamicEffectType("Random Gradient",
    { com.bravotec.paplib.filter.generator.GradientsGL.create(Color.GRAY, 0.0f, 5.0f) },
    MODEL_ANGLE, COLOR1A, COLOR_VARIABILITY, RANDOMSEED, ASPECT_RATIO, POSTERIZE, "moveAndScale"){

    init{
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        // GradientFromSourceGL sends "gradient" to its "load" image ref, but this effect has no
        // such ref and sends the key to "this".
        applySetRefAction(model, "gradient", "this")
        add2xTranslation(
            FragmentMain.DelegationMode.Window, "model_x", "model_y",
            true, "model_scale", "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
