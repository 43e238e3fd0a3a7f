/*
 * Builds the "Emboss" effect as an emboss blend of the pre-filtered image and a blurred copy,
 * whose blur radius comes from the same radius node the blend reads. No mode arg is set, unlike
 * the light and dark contour effects.
 */
package com.bravotec.paplib.effect.enhance

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Blur
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.color.EmbossBlend
import com.bravotec.paplib.filter.numbers.FloatIdentity
import com.bravotec.paplib.filter.numbers.Polynomial
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import kotlin.math.PI

class Emboss(model: Model) : DynamicEffectType(
    "Emboss",
    { EmbossBlend().apply {
        val radius = FloatIdentity.create("radius",
            Constant(10f)
        )
        val contrast = Polynomial.create("radius", radius, 0f, 0.04f)
        // The 10 here is overwritten on the next line by the polynomial-scaled radius.
        val filter = Blur.create(model.preFilter, 10f)
        filter.setArg("radius", contrast)
        setArg("source", model.preFilter)
        setArg("source2", filter)
        setArg("radius", radius)
        setArg("intensity", 50f)
        setArg("phase", PI /4)
        addRef("radius", radius)
    }},
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.RADIUS, Parameters.Utils_2.ANGLE_PRO
) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "radius", "radius")
    }
}
