/*
 * Defines the uneven color border, reusing ExternalColoredBorderGL through createUneven with four
 * side values: 10f, 10f, 0f and 0f. Only the first two start non-zero. It exposes per-side
 * parameters plus color and aspect ratio, has one move-and-scale mode, and is marked with setPro.
 */
package com.bravotec.paplib.effect.border

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.border.ExternalColoredBorderGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.BOTTOM
import com.bravotec.paplib.ui.Parameters.Utils.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils.LEFT
import com.bravotec.paplib.ui.Parameters.Utils.RIGHT
import com.bravotec.paplib.ui.Parameters.Utils.TOP
import com.bravotec.util.Generator

class ExternalUnevenBorderedColor(model: Model) : DynamicEffectType("Color uneven border",
    Generator<Filter> { ExternalColoredBorderGL.createUneven(model.preFilter, -0x1000000, 10f, 10f, 0f, 0f) },
    LEFT, RIGHT, TOP, BOTTOM, COLOR1A, ASPECT_RATIO, "moveAndScale") {

    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        // The four side descriptors share this one "border" key, with no separate binding per
        // side.
        applySetRefAction(model, "border", "this")

        add2xTranslation("tex_x", "tex_y", true, "tex_scale")
        addScaling(arrayOf("tex_scale"), true)

        addChecked("moveAndScale")
        setPro()
    }
}
