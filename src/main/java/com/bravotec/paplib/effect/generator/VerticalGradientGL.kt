/*
 * Declares the "Vertical Gradient" effect, built the same way as HorizontalGradientGL with the
 * same descriptors, bindings and gestures. The only difference is the third argument to
 * LinearGradientGL.create: (PI / 2).toFloat(), about 1.5708f, where the horizontal effect passes
 * 0f.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.generator.LinearGradientGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import kotlin.math.PI

class VerticalGradientGL(model: Model) : DynamicEffectType("Vertical Gradient",
    { LinearGradientGL.create(Color.BLACK, Color.WHITE, (PI / 2).toFloat()) },
    Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.COLOR2A,
    Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.POSTERIZE, "moveAndScale") {

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        // Matches the "moveAndScale" literal given as the last constructor argument.
        addChecked("moveAndScale")
    }

}
