/*
 * Defines the radial blur effect. Besides binding intensity and dampening, it attaches a circular
 * on-screen manipulator to the filter's model_x, model_y and model_scale. The apply action starts
 * the manipulator and the cancel action stops it. Shape-mode pan and scale gestures drive the same
 * three parameters.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator
import com.bravotec.util.Generator

class AxialBlur(model: Model, fragment: FragmentMain) :
    DynamicEffectType("Radial Blur",
        Generator { com.bravotec.paplib.filter.blur.AxialBlur.create(model.preFilter, 20f, 50f) },
        Parameters.INTENSITY, Parameters.DAMPENING,
        "moveAndScaleShape") {

    init {
        // Both actions below capture this one manipulator instance, so cancel stops the same
        // object that apply started.
        val mouseMgr = CircularManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y", "model_scale")
        applyAction(Runnable { mouseMgr.start() })
        cancelAction(Runnable { mouseMgr.stop() })
        setPictureReferential(PictureReferential.HEIGHT2)
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        add2xTranslationAndScaling(
            FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y",
            "model_scale", false, false
        )
        addChecked("moveAndScaleShape")
    }

}
