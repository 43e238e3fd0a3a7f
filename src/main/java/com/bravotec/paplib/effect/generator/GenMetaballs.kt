/*
 * Defines the Metaballs effect on a GenMetaballs filter created with black, white and the floats
 * 0.0f, 4.0f, 50.0f and 50.0f. It exposes intensity, hardness, balance, dampening, variability,
 * colour variability, random seed, angle, two colours and aspect ratio. Init ties nine model keys
 * to the filter's "this" reference, starting with aspect ratio. It then adds Window-mode move and
 * scale gestures on the model_* keys, checks "moveAndScale" and calls setPro.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.BALANCE
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR2A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR_VARIABILITY
import com.bravotec.paplib.ui.Parameters.Utils_2.DAMPENING
import com.bravotec.paplib.ui.Parameters.Utils_2.HARDNESS
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils_2.VARIABILITY

@Suppress("unused")
class GenMetaballs(model: Model) : DynamicEffectType("Metaballs",
    { com.bravotec.paplib.filter.generator.GenMetaballs.create(Color.BLACK, Color.WHITE, 0.0f, 4.0f, 50.0f, 50.0f) },
    INTENSITY_RELATIVE, HARDNESS, BALANCE, DAMPENING, VARIABILITY,
    COLOR_VARIABILITY, RANDOMSEED, MODEL_ANGLE,
    COLOR1A, COLOR2A,
    ASPECT_RATIO,
    "moveAndScale"){
    init{
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "balance", "this")
        add2xTranslation(
            FragmentMain.DelegationMode.Window, "model_x", "model_y",
            true, "model_scale", "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
