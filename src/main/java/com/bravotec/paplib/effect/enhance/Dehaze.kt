/*
 * Builds the "Dehaze" effect as a linear blend of the pre-filtered image with a blurred copy,
 * weighted by two values derived from one intensity node. The blur radius and intensity nodes are
 * registered as refs "blur" and "intens", which the init block binds to the controls.
 */
package com.bravotec.paplib.effect.enhance

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Blur
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.color.LinearBlend
import com.bravotec.paplib.filter.numbers.FloatIdentity
import com.bravotec.paplib.filter.numbers.Polynomial
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters

class Dehaze(model: Model) : DynamicEffectType(
    "Dehaze",
    { LinearBlend().apply {
        val blurRadius = FloatIdentity.create("radius",
            Constant(35f)
        )
        val blurFilter = Polynomial.create("radius", blurRadius, 10f, 1f)
        val intensity = FloatIdentity.create("intensity",
            Constant(30f)
        )
        // The coefficient pairs (0, -0.02) and (1, 0.02) have slopes that cancel and constants
        // that sum to 1, so both weights move together from the one intensity.
        val blend2 = Polynomial.create("intensity", intensity, 0f, -0.02f)
        val blend1 = Polynomial.create("intensity", intensity, 1f, 0.02f)
        val filter = Blur.create(model.preFilter, 35f)
        filter.setArg("radius", blurFilter)
        setArg("source", model.preFilter)
        setArg("source2", filter)
        setArg("blend1", blend1)
        setArg("blend2", blend2)
        addRef("blur", blurRadius)
        addRef("intens", intensity)
    }},
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.BLUR_RADIUS
) {
    init {
        applySetRefAction(model, "intensity", "intens")
        applySetRefAction(model, "radius", "blur")
    }
}
