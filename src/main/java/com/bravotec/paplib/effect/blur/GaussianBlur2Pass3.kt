/*
 * Registers a dynamic effect that wraps the model's pre-filter in a two-pass Gaussian blur started
 * at 5, with one blur parameter.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class GaussianBlur2Pass3 (model: Model, fragment: FragmentMain) : DynamicEffectType(
        "Gaussian Blur 2P3",
        Generator {
            GaussianBlurTwoPass3.create(model.preFilter, 5f)
        },
        Parameters.Utils.BLUR
) {

    init {
        // The "blur" key targets "this", the blur filter itself, because the generator registers
        // no other refs.
        applySetRefAction(model, "blur", "this")
    }
}
