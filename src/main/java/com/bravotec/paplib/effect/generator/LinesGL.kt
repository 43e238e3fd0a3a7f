/*
 * Declares the "Lines" effect. Its lambda builds the filter-package LinesGL from black, white, 10f
 * and 0f, and is written fully qualified because this class has the same simple name. The init
 * block binds four model keys, adds window-mode translation and scaling, and ends with setPro.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class LinesGL(model: Model) : DynamicEffectType("Lines", { com.bravotec.paplib.filter.generator.LinesGL.create(Color.BLACK, Color.WHITE, 10f, 0f) }, Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.COLOR2A, Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.THICKNESS, "moveAndScale") {
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
