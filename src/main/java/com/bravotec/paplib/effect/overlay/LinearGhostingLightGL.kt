/*
 * Defines the Ghosting Light effect, which wraps a glitch filter built from the model's pre-filter
 * with fixed starting arguments and is marked pro. The same three argument names, model_x, model_y
 * and model_scale, are given both to a CircularManipulator on the second object layer view and to
 * the ScaleAndPanShape gesture mapping, so both routes edit the same filter values.
 */
package com.bravotec.paplib.effect.overlay

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator
import com.bravotec.util.Generator

class LinearGhostingLightGL(model: Model, fragment: FragmentMain) : DynamicEffectType(
        "Ghosting Light",
        Generator { com.bravotec.paplib.filter.glitch.LinearGhostingLightGL.create(model.preFilter, 5f, 100f, 50f, 0f, 0.5f, 1f) },
        Parameters.Utils_2.DAMPENING, Parameters.Utils_2.COUNT_1_100, Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE, "moveAndScaleShape") {
    init {
        val manipulator = CircularManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y", "model_scale")
        // These actions are paired: apply starts the manipulator and cancel stops it, so its
        // lifetime follows the effect's apply and cancel cycle.
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })

        setPictureReferential(PictureReferential.HEIGHT2)
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,"model_x", "model_y", "model_scale", false, false)
        addChecked("moveAndScaleShape")
        setPro()
    }
}
