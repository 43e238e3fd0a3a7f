/*
 * Declares the "Horizontal Gradient" effect. The base type gets a display name, a lambda that
 * builds a LinearGradientGL from black, white and 0f, five parameter descriptors and a
 * "moveAndScale" tag. The init block then binds model keys and adds window-mode gestures.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.generator.LinearGradientGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class HorizontalGradientGL(model: Model) : DynamicEffectType("Horizontal Gradient",
    { LinearGradientGL.create(Color.BLACK, Color.WHITE, 0f) },
    Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.COLOR2A,
    Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.POSTERIZE, "moveAndScale") {

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        // "model_scale" is named here and again in addScaling below, so renaming that key means
        // changing both calls.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }

}
