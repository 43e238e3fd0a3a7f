/*
 * Defines the "Barcode" effect, whose generator creates a barcode shape filter over
 * model.preFilter starting in black, offered with mode, glow, angle and color controls. The init
 * block binds seven value names to this effect, then adds Window translation and non-exponential
 * scaling and checks moveAndScale; unlike the spiral effects it registers no Offset gestures.
 */
package com.bravotec.paplib.effect.shape

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BarCode(model: Model) : DynamicEffectType(
    "Barcode",
    Generator {
        com.bravotec.paplib.filter.shapes.BarCode.create(model.preFilter, Color.BLACK)
    },
    Parameters.MODE,
    Parameters.GLOW,
    Parameters.MODEL_ANGLE,
    Parameters.COLOR1A,
    "moveAndScale"
) {
    init {
        model.applySetRefAction("intensity", "this")
        model.applySetRefAction("count", "this")
        model.applySetRefAction("phase", "this")
        model.applySetRefAction("mode", "this")
        model.applySetRefAction("thickness", "this")
        model.applySetRefAction("color", "this")
        model.applySetRefAction("glow", "this")

        add2xTranslation(DelegationMode.Window, "model_x", "model_y", minusOne = false)
        addScaling(DelegationMode.Window, "model_scale", exp = false)
        addChecked("moveAndScale")
    }
}
