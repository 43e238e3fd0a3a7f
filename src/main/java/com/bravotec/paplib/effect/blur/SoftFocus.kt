/*
 * Builds a soft-focus effect that blends the model's pre-filter image with a blurred copy of it
 * through a vignette, and binds the editor's parameters and an on-screen circular handle to that
 * chain.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Blur
import com.bravotec.paplib.filter.VignetteBlend
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulatorHalfRadius
import com.bravotec.util.Generator

class SoftFocus(model: Model, fragment: FragmentMain) : DynamicEffectType(
    "Soft focus",
    Generator {
        val blur = Blur.create(model.preFilter, 10f)
        VignetteBlend.createWithIntensity(model.preFilter, blur, 0f, 85f, 0.8f).apply {
            // The name "blur" is what the radius binding in init points at.
            addRef("blur", blur)
        }
    },
    Parameters.Utils.INTENSITY, Parameters.Utils.BLUR_RADIUS, Parameters.Utils.VIGNETTING, "moveAndScaleShape") {

    init {
        // The handle edits this effect's x, y and size; it is started on apply and stopped on
        // cancel.
        val manipulator = CircularManipulatorHalfRadius(fragment.objectLayerView2, this, "this", "x", "y", "size")
        applyAction { manipulator.start() }
        cancelAction { manipulator.stop() }

        // Radius goes to the stored blur, while intensity and vignetting go to the effect itself.
        applySetRefAction(model, "radius", "blur")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "vignetting", "this")
        addTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x", "y", "size", false, false)
        addChecked("moveAndScaleShape")
    }
}
