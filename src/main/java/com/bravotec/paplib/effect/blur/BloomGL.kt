/*
 * Defines the Bloom effect as a three-stage filter chain. A brightness-dependent darken runs on
 * the pre-filtered image, a two-pass Gaussian blur runs on that result, and a blend lays the blur
 * back over the pre-filtered image. The inner stages are registered as named refs so each control
 * can be bound to the stage it tunes.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.filter.color.BloomBlendGL
import com.bravotec.paplib.filter.color.PerBrightnessDarkenGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BloomGL(model: Model) : DynamicEffectType(
    "Bloom",
    Generator {
        val darken = PerBrightnessDarkenGL.create(model.preFilter, 50f)
        val blur = GaussianBlurTwoPass3.create(darken, 10f)
        val filter = BloomBlendGL.create(model.preFilter,blur, 20f)
        /**
         * These ref names are the targets of the radius and hardness bindings in init. Intensity,
         * normalize and gamma target "this", the returned blend filter.
         */
        filter.addRef("blur", blur)
        filter.addRef("darken", darken)
        filter
    },
    Parameters.INTENSITY,
    Parameters.BLUR_RADIUS,
    Parameters.NORMALIZE,
    Parameters.HARDNESS,
    Parameters.GAMMA
) {

    init {
        applySetRefAction(model, "radius", "blur")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "normalize", "this")
        applySetRefAction(model, "hardness", "darken")
        applySetRefAction(model, "gamma", "this")
        // Unlike the other effects here, this binds the plain x, y and size parameters.
        addTranslationAndScaling(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            "x", "y",
            "size",
            false, false
        )
        addChecked("moveAndScaleShape")
    }
}
