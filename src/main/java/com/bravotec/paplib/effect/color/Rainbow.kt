/*
 * Builds the rainbow effect on a RainbowLightGL filter of the model's pre-filter, with intensity,
 * thickness, dampening and light-source angle each registered through applySetRefAction, and a
 * shape the user moves and scales on the fragment's overlay.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.RainbowLightGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator
import com.bravotec.util.Generator

/**
 * A rainbow light arc; its circle is shown and moved on the fragment's objectLayerView2 while the
 * effect is active.
 */
class Rainbow(model: Model, fragment: FragmentMain) : DynamicEffectType("Rainbow",
    Generator { RainbowLightGL.create(model.preFilter, 50f, 1f) },
    Parameters.INTENSITY, Parameters.THICKNESS, Parameters.DAMPENING, Parameters.LIGHT_SOURCE_ANGLE,
    "moveAndScaleShape") {
    init {
        val manipulator = CircularManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y", "model_scale")
        // Tying start to apply and stop to cancel keeps the circle on screen only while the effect
        // is in use.
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })

        setPictureReferential(PictureReferential.HEIGHT2)

        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "light_source_angle", "this")
        // Maps gestures in ScaleAndPanShape mode onto the same three fields the manipulator edits.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", "model_scale",
            false, false)
        addChecked("moveAndScaleShape")
    }
}
