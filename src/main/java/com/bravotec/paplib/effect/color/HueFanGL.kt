/*
 * Wraps the hue fan filter as an effect with an on-screen circular manipulator. The manipulator
 * and the pan/scale gesture handler both drive the same model_x, model_y and model_scale keys on
 * the filter. Applying the effect starts the manipulator, and cancelling it stops the manipulator.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.paplib.ui.util.CircularManipulator

class HueFanGL(model: Model, fragment: FragmentMain) : DynamicEffectType(
        "Hue fan", { com.bravotec.paplib.filter.color.HueFanGL.create(model.preFilter, INTENSITY) }, Utils.INTENSITY,
        Utils.SATURATION,
        Utils.MODEL_ANGLE,
        Utils.COUNT_1_1000,
        "moveAndScaleShape") {
    init {
        // Binds the manipulator to fragment.objectLayerView2 and to this effect's "this" target.
        // It edits the same three keys as the gesture handler below.
        val manipulator = CircularManipulator(fragment.objectLayerView2,
                this,
                "this",
                "model_x",
                "model_y",
                "model_scale")
        // These two lambdas capture the manipulator, so its start and stop follow the effect being
        // applied or cancelled.
        applyAction({ manipulator.start() })
        cancelAction({ manipulator.stop() })
        setPictureReferential(PictureReferential.HEIGHT2)
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        // ScaleAndPanShape mode uses the same key names as the manipulator, so both stay in step
        // on one position and scale.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", "model_scale", false, false)
        addChecked("moveAndScaleShape")
        setPro()
    }

    companion object {

        /**
         * Default intensity passed to the filter's create call.
         */
        private val INTENSITY = 100f
    }
}
