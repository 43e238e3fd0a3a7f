/*
 * Declares the "Moire" effect. Its lambda builds the same-named filter-package MoireGL from black,
 * white, 1f and 0f. Ten descriptors are passed, five of them INTENSITY1 to INTENSITY5. The init
 * block then binds model keys and adds window-mode translation, scaling and the checked
 * "moveAndScale" entry.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class MoireGL(model: Model) : DynamicEffectType("Moire", { com.bravotec.paplib.filter.generator.MoireGL.create(Color.BLACK, Color.WHITE, 1f, 0f) }, Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.COLOR2A, Parameters.Utils_2.THICKNESS, Parameters.Utils_2.INTENSITY1, Parameters.Utils_2.INTENSITY2, Parameters.Utils_2.INTENSITY3, Parameters.Utils_2.INTENSITY4, Parameters.Utils_2.INTENSITY5, Parameters.Utils_2.ASPECT_RATIO, "moveAndScale") {
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // The translation takes "model_x", "model_y", "model_scale" and "model_angle", and
        // "model_scale" recurs in addScaling.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
