/*
 * Declares the "Radial Gradient" effect. Its lambda builds the filter-package RadialGradientGL
 * from just two colours, black then white, whereas the linear gradients also pass a third float.
 * Six descriptors, including HARDNESS and POSTERIZE, are passed. The init block binds five model
 * keys before adding window-mode gestures.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class RadialGradientGL(model: Model) : DynamicEffectType("Radial Gradient",
    { com.bravotec.paplib.filter.generator.RadialGradientGL.create(Color.BLACK, Color.WHITE) },
    Parameters.Utils_2.HARDNESS, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.COLOR2A, Parameters.Utils_2.ASPECT_RATIO,
    Parameters.Utils_2.POSTERIZE, Parameters.Utils_2.MODEL_ANGLE, "moveAndScale") {

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }

}
