/*
 * Defines the crystal border effect, built like the bubble border but on CristalBorderGL. The
 * lambda reads model.preFilter each time it runs and passes 15f as the numeric argument. Init
 * binds four parameter keys and wires texture-space and model-space translation with scaling.
 */
package com.bravotec.paplib.effect.border

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.border.CristalBorderGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.Parameters.Utils.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils.THICKNESS
import com.bravotec.util.Generator

class CristalBorder(model: Model) : DynamicEffectType("Cristal border",
    Generator<Filter> { CristalBorderGL.create(model.preFilter, -0x1000000, 15f) },
    THICKNESS, COLOR1A, RANDOMSEED, Parameters.Utils.ASPECT_RATIO, "moveAndScale", "offset") {

    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "thickness", "this")

        // Window mode drives tex_x, tex_y and tex_scale, while Offset mode below drives the model_
        // prefixed keys, so the two modes never share a key.
        add2xTranslation(DelegationMode.Window, "tex_x", "tex_y", true, "tex_scale")
        addScaling(DelegationMode.Window, arrayOf("tex_scale"), true)

        add2xTranslation(DelegationMode.Offset, "model_x", "model_y", true, "model_scale")
        addScaling(DelegationMode.Offset, arrayOf("model_scale"), true)

        addChecked("offset")
    }
}
