/*
 * Defines the plain color border on ExternalColoredBorderGL, created with 5f instead of the 15f or
 * 20f used by the other borders here. It binds thickness, color and aspect ratio and has one
 * move-and-scale mode.
 */
package com.bravotec.paplib.effect.border

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.border.ExternalColoredBorderGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils.THICKNESS
import com.bravotec.util.Generator

class ExternalBorderedColor(model: Model) : DynamicEffectType("Color border",
    Generator<Filter> { ExternalColoredBorderGL.create(model.preFilter, -0x1000000, 5f) },
    THICKNESS, COLOR1A, ASPECT_RATIO, "moveAndScale") {

    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "thickness", "this")

        // These overloads take no DelegationMode, matching the single mode key passed to the
        // constructor.
        add2xTranslation("tex_x", "tex_y", true, "tex_scale")
        addScaling(arrayOf("tex_scale"), true)

        addChecked("moveAndScale")
    }
}
