/*
 * Builds the "Sharpen" effect by blending the pre-filtered image with a small Gaussian blur of
 * itself, so image-minus-blur detail is added back. Init binds intensity and radius to the two
 * references by their addRef names.
 */
package com.bravotec.paplib.effect.enhance

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.filter.color.LinearBlendGL
import com.bravotec.paplib.filter.numbers.FloatIdentity
import com.bravotec.paplib.filter.numbers.Polynomial
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class SharpenGL(model: Model) : DynamicEffectType(
    "Sharpen",
    Generator {

        val polyRef = FloatIdentity.create("radius", Constant(20f))
        /**
         * The blur radius is 0.1·r, so the default of 20 gives 2. It is set on the blur in place
         * of the 35 passed to create.
         */
        val blurPoly = Polynomial.create("radius", polyRef, 0f, 0.1f)

        val intensRef = FloatIdentity.create("intensity", Constant(40f))
        /**
         * The weights sum to 1 for any intensity. The default of 40 gives 1.8 for the image and
         * -0.8 for the blur.
         */
        val intensPoly1 = Polynomial.create("intensity", intensRef, 0f, -0.02f)
        val intensPoly2 = Polynomial.create("intensity", intensRef, 1f, 0.02f)

        val gaussian = GaussianBlurTwoPass3.create(model.preFilter, 35f)
        gaussian.setArg("radius", blurPoly)
        val blend = LinearBlendGL().apply{
            setArg("source", model.preFilter)
            setArg("source2", gaussian)
            setArg("blend1", intensPoly2)
            setArg("blend2", intensPoly1)
            addRef("blur", polyRef)
            addRef("intens", intensRef)
        }
        blend
    },
    Parameters.INTENSITY, Parameters.BLUR_RADIUS) {
    init{
        applySetRefAction(model, "intensity", "intens")
        applySetRefAction(model, "radius", "blur")
    }
}
