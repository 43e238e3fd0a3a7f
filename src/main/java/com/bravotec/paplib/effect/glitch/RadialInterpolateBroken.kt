/*
 * Defines the "Radial Breaks" effect, built like Radial Interpolate: a lambda creates the glitch
 * RadialInterpolateBroken filter from model.preFilter. A CircularManipulator on objectLayerView2
 * edits the model_x, model_y and model_scale keys, and the picture referential is HEIGHT2.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.paplib.ui.util.CircularManipulator

class RadialInterpolateBroken (model: Model, fragment: FragmentMain) : DynamicEffectType("Radial Breaks", {
    com.bravotec.paplib.filter.glitch.RadialInterpolateBroken.create(model.preFilter, 60f, 0.8f)
}, Utils.COUNT_1_10000, Utils.ANGLE, Utils.MODEL_ANGLE, Utils.THICKNESS, "moveAndScaleShape") {

    init {
        fragment.objectLayerView2.let { layer ->
            val manip = CircularManipulator(layer, this, "this", "model_x", "model_y", "model_scale")
            // The manipulator is created once and shared by both lambdas, so start on apply and
            // stop on cancel act on the same instance.
            applyAction { manip.start() }
            cancelAction { manip.stop() }
        }

        setPictureReferential(PictureReferential.HEIGHT2)

        // Unlike Radial Interpolate, this effect links intensity in place of length and passes no
        // Utils.LENGTH parameter.
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "falloff", "this")
        applySetRefAction(model, "light_source_angle", "this")
        applySetRefAction(model, "phase", "this")

        applySetRefAction(model, "thickness", "this")

        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", "model_scale", false, false)
        addChecked("moveAndScaleShape")
        setPro()
    }
}
