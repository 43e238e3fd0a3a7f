/*
 * Registers the weave border effect built from SineWaveBorderGL over the model's pre-filter, then
 * binds six filter arguments to the model and sets up two separate gesture targets.
 */
package com.bravotec.paplib.effect.border

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.border.SineWaveBorderGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

class WeaveBorder(model: Model) : DynamicEffectType(
        "Weave border",
        Generator { SineWaveBorderGL.create(model.preFilter, Color.BLACK, 15.0f) },
        Utils.THICKNESS,
        Utils.COLOR1A,
        Utils.REGULARITY,
        Utils.RANDOMSEED,
        Utils.ASPECT_RATIO,
        "moveAndScale") {

    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "regularity", "this")

        // Window mode pans the texture coordinates and Offset mode pans the model; each
        // translation names the scale key that its following scaling call uses, and Offset also
        // passes model_angle.
        add2xTranslation(DelegationMode.Window, "tex_x", "tex_y", true, "tex_scale")
        addScaling(DelegationMode.Window, arrayOf("tex_scale"), true)
        add2xTranslation(DelegationMode.Offset, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(DelegationMode.Offset, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
