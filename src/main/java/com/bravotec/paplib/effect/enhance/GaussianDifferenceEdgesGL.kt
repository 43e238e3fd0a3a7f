/*
 * Builds the "Edges" effect as a difference of two Gaussian blurs of the pre-filtered image, with
 * only the blur-radius control exposed.
 */
package com.bravotec.paplib.effect.enhance

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.filter.color.LinearBlendGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class GaussianDifferenceEdgesGL(model: Model) : DynamicEffectType(
    "Edges",
    Generator {
        val smallBlur = GaussianBlurTwoPass3.create(model.preFilter, 1f)
        val largeBlur = GaussianBlurTwoPass3.create(model.preFilter, 10f)
        LinearBlendGL().apply {
            setArg("source", smallBlur)
            setArg("source2", largeBlur)
            // The weights 5 and -5 sum to zero, so flat regions go to 0. Only detail lying between
            // radii 1 and 10 remains, amplified fivefold.
            setArg("blend1", 5f)
            setArg("blend2", -5f)
            setArg("vignetting", 0f)
            setArg("hardness", 0f)
            addRef("blur", largeBlur)
        }
    },
    Parameters.BLUR_RADIUS) {
    init {
        applySetRefAction(model, "radius", "blur")
        setPro()
    }
}
