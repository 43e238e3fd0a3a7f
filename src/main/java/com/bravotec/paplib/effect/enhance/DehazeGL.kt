/*
 * Builds the "Dehaze" effect by blending the pre-filtered image with a Gaussian blur of itself.
 * The blur radius and both blend weights come from two shared references. Init binds the intensity
 * and radius controls to those references by their addRef names.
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

class DehazeGL(model: Model) : DynamicEffectType(
    "Dehaze",
    Generator {

        val polyRef = FloatIdentity.create("radius", Constant(35f))
        /**
         * The blur radius is 10 + r, so the default of 35 gives 45.
         */
        val blurPoly = Polynomial.create("radius", polyRef, 10f, 1f)

        val intensRef = FloatIdentity.create("intensity", Constant(30f))
        /**
         * The weights 1 + 0.02·i and -0.02·i always sum to 1. The default of 30 gives 1.6 for the
         * image and -0.6 for the blur.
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
