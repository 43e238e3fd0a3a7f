/*
 * Builds the "Emboss" effect: a blur of the pre-filtered image feeds a local-difference blend
 * against that image. One radius reference scales both stages.
 */
package com.bravotec.paplib.effect.enhance

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.filter.color.LocalDiffBlendGL
import com.bravotec.paplib.filter.numbers.FloatIdentity
import com.bravotec.paplib.filter.numbers.Polynomial
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class EmbossGL(model: Model) : DynamicEffectType(
    "Emboss",
    Generator {
        /**
         * The default radius of 10 gives a blur radius of 0.4 and a blend radius of 0.005 through
         * the two polynomials.
         */
        val intermediateRef = FloatIdentity.create("radius", Constant(10f))
        val intermediate = Polynomial.create("radius", intermediateRef, 0f, 0.04f)
        val param = Polynomial.create("radius", intermediateRef, 0f, 0.0005f)

        val gaussian = GaussianBlurTwoPass3.create(model.preFilter, 10f)
        gaussian.setArg("radius", intermediate)

        // last argument is the angle, pi/4
        val dctPr = LocalDiffBlendGL.create(model.preFilter, gaussian, 1f, 1f, 0f, 50f, 0f, 0.7853982f)
        dctPr.setArg("radius", param)
        dctPr.addRef("radius", intermediateRef)
        dctPr
    },
    Parameters.INTENSITY,
    Parameters.RADIUS,
    Parameters.ANGLE_PRO) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "radius", "radius")
    }

}
