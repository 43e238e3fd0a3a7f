/*
 * Configures the Checkerboard effect. The superclass receives a name, a filter factory, the
 * parameter descriptors and the option key "moveAndScale", and init wires model keys and gestures
 * to the filter.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR2A
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODE_0_8191
import com.bravotec.paplib.ui.Parameters.Utils_2.POSTERIZE

class CheckerboardGL(model: Model) : DynamicEffectType("Checkerboard",
    { com.bravotec.paplib.filter.generator.CheckerboardGL.create(Color.BLACK, Color.WHITE, 10.0f, 0.0f) },
    MODEL_ANGLE,
    MODE_0_8191,
    COLOR1A, COLOR2A,
    ASPECT_RATIO, POSTERIZE,
    "moveAndScale") {

    // Each applySetRefAction call pairs one model key with the filter reference named "this". The
    // translation and scaling registered afterwards both name model_scale. addChecked names the
    // same "moveAndScale" key listed in the constructor.
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(
            FragmentMain.DelegationMode.Window, "model_x", "model_y",
            true, "model_scale", "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
