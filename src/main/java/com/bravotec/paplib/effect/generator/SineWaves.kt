/*
 * Declares the effect shown as "Waves", though the class is named SineWaves. Its lambda builds
 * SineWavesGL from three colours, white, black and blue, plus 30f, and the nine descriptors
 * include a third colour, COLOR3A. The init block binds seven model keys and adds window-mode
 * translation, scaling and the checked "moveAndScale" entry.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.generator.SineWavesGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class SineWaves(model: Model) : DynamicEffectType("Waves",
    { SineWavesGL.create(Color.WHITE, Color.BLACK, Color.BLUE, 30f) },
    Parameters.Utils_2.REGULARITY, Parameters.Utils_2.RANDOMSEED, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.COLOR2A, Parameters.Utils_2.COLOR3A, Parameters.Utils_2.INTENSITY, Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.PERSPECTIVE, Parameters.Utils_2.MODEL_ANGLE, "moveAndScale") {
    init {
        // One "color" binding is made for all three colour descriptors.
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "perspective", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
