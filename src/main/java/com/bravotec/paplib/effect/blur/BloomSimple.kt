/*
 * Defines a lighter Bloom variant with no darken stage. The pre-filtered image is blurred in two
 * passes and blended back over itself. The blur is registered under "blur", so the radius control
 * reaches it while intensity and normalize go to the blend filter.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.filter.color.BloomBlendGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BloomSimple(model: Model) : DynamicEffectType(
    "Bloom",
    Generator {
        val blurFilter = GaussianBlurTwoPass3.create(model.preFilter, 30f)
        val filter =
            BloomBlendGL.create(model.preFilter, blurFilter, 35f)
        filter.addRef("blur", blurFilter)
        filter
    },
    Parameters.INTENSITY,
    Parameters.BLUR_RADIUS,
    Parameters.NORMALIZE
) {

    init {
        applySetRefAction(model, "radius", "blur")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "normalize", "this")
        applySetRefAction(model, "gamma", "this")
        // Shape gestures pan and scale through the x, y and size parameters.
        addTranslationAndScaling(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            "x", "y",
            "size",
            false, false
        )
        addChecked("moveAndScaleShape")
    }
}
