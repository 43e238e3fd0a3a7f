/*
 * Defines the plain ghosting overlay, wired like LinearGhostingDarkGL: a Generator builds the
 * filter from model.preFilter, and a CircularManipulator on objectLayerView2 starts on apply and
 * stops on cancel. The referential is HEIGHT2, and phase, dampening, intensity and count get
 * set-ref actions.
 */
package com.bravotec.paplib.effect.overlay

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator
import com.bravotec.util.Generator

class LinearGhostingGL(model: Model, fragment: FragmentMain) : DynamicEffectType("Ghosting",
            Generator {com.bravotec.paplib.filter.glitch.LinearGhostingGL.create(model.preFilter, 5f, 100f, 0f, 0f, 0.5f, 1f) },
        Parameters.DAMPENING, Parameters.COUNT_1_100, Parameters.MODEL_ANGLE_NAMED_ANGLE, "moveAndScaleShape") {
    init {
        // One manipulator shared by the apply and cancel actions
        val manipulator = CircularManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y", "model_scale")
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })
        setPictureReferential(PictureReferential.HEIGHT2)
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", "model_scale", false, false)
        // Unlike the colored and dark variants, no setPro call follows, so the init block ends
        // with moveAndScaleShape checked.
        addChecked("moveAndScaleShape")
    }
}
