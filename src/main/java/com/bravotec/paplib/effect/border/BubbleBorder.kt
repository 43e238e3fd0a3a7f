/*
 * Defines the bubble border effect. Its generator builds a BubbleBorderGL filter over the model's
 * pre-filter. Init binds the thickness, color, random seed and aspect ratio keys to that filter,
 * then registers two move-and-scale modes: one on texture coordinates and one on model
 * coordinates.
 */
package com.bravotec.paplib.effect.border

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.border.BubbleBorderGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils.THICKNESS
import com.bravotec.util.Generator

class BubbleBorder(model: Model) : DynamicEffectType("Bubble border",
    Generator<Filter> { BubbleBorderGL.create(model.preFilter, -0x1000000, 15f) },
    THICKNESS, COLOR1A, RANDOMSEED, ASPECT_RATIO, "moveAndScale", "offset") {

    init {
        // Each key is bound with target "this", meaning the filter the generator returned, not a
        // named sub-filter.
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "thickness", "this")

        add2xTranslation(DelegationMode.Window, "tex_x", "tex_y", true, "tex_scale")
        addScaling(DelegationMode.Window, arrayOf("tex_scale"), true)

        add2xTranslation(DelegationMode.Offset, "model_x", "model_y", true, "model_scale")
        addScaling(DelegationMode.Offset, arrayOf("model_scale"), true)

        addChecked("offset")
    }
}
