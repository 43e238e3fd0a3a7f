/*
 * Defines the Radial Streak effect as a DynamicEffectType whose filter comes from the glitch
 * RadialStreak factory applied to the model's pre-filter, with count, intensity and angle
 * parameters. In init, a CircularManipulator is set up for position and scale, the model keys are
 * linked to the filter reference "this", and shape move-and-scale is enabled.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator

class RadialStreak(
        model: Model,
        fragment: FragmentMain
) : DynamicEffectType(
        "Radial Streak",
        { com.bravotec.paplib.filter.glitch.RadialStreak.create(model.preFilter, 25f, 1f, 0f) },
        Parameters.Utils.COUNT_1_1000,
        Parameters.Utils.INTENSITY,
        Parameters.Utils.MODEL_ANGLE,
        "moveAndScaleShape") {

    init {
        // The manipulator uses the same model_x, model_y and model_scale keys that
        // add2xTranslationAndScaling binds further down.
        var manipulator = CircularManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y", "model_scale");
        // Start and stop are paired, so the manipulator runs from the apply action until the
        // cancel action.
        applyAction { manipulator.start() }
        cancelAction { manipulator.stop() }
        pictureReferential = PictureReferential.HEIGHT2
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "falloff", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "thickness", "this")
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", "model_scale", false, false)
        addChecked("moveAndScaleShape")
    }
}
