/*
 * Builds an edge effect from two blurs of the pre-filtered image, radius 1 and 10, blended with
 * weights 5 and -5 so that mostly their difference remains.
 */
package com.bravotec.paplib.effect.enhance

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Blur
import com.bravotec.paplib.filter.color.LinearBlend
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters

class GaussianDifferenceEdges(model: Model) : DynamicEffectType(
    "Edges",
    { LinearBlend().apply {
        val filter1 = Blur.create(model.preFilter, 1f)
        val filter2 = Blur.create(model.preFilter, 10f)
        setArg("source", filter1)
        setArg("source2", filter2)
        setArg("blend1", 5f)
        setArg("blend2", -5f)
        // Only the wider blur is registered, so the radius control never changes the narrow one.
        addRef("blur", filter2)
    }},
    Parameters.Utils_2.BLUR_RADIUS
) {
    init {
        applySetRefAction(model, "radius", "blur")
        setPro()
    }
}
