/*
 * Wraps the hue hills filter as an effect. It binds intensity, phase and saturation to the filter
 * and enables shape pan and scale gestures on the model_x, model_y and model_scale keys.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class HueHillsGL(model: Model, fragment: FragmentMain) : DynamicEffectType(
        "Hue hills", { com.bravotec.paplib.filter.color.HueHillsGL.create(model.preFilter, INTENSITY) }, Utils.INTENSITY,
        Utils.SATURATION,
        Utils.MODEL_ANGLE,
        "moveAndScaleShape") {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "saturation", "this")
        // Same gesture wiring as HueFanGL, but with no circular manipulator and no count
        // parameter.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", "model_scale", false, false)
        addChecked("moveAndScaleShape")
        setPro()
    }

    companion object {

        /**
         * Default intensity passed to the filter's create call; the filter class is fully
         * qualified because it shares this class's simple name.
         */
        private val INTENSITY = 100f
    }
}
