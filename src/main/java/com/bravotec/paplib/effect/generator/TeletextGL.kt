/*
 * Declares the effect shown as "Signal Loss". Its lambda builds the filter-package TeletextGL from
 * the single value 100f and passes no colours, and the init block binds no "color" key. It binds
 * four other keys, then adds window-mode translation, scaling and the checked "moveAndScale"
 * entry.
 */
package com.bravotec.paplib.effect.generator

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class TeletextGL(model: Model) : DynamicEffectType("Signal Loss", { com.bravotec.paplib.filter.generator.TeletextGL.create(100f) }, Parameters.Utils_2.REGULARITY, Parameters.Utils_2.PERSPECTIVE, Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.ASPECT_RATIO, "moveAndScale") {
    init {
        applySetRefAction(model, "perspective", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "phase", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
