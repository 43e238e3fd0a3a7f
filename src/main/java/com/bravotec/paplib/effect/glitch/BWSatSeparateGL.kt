/*
 * Defines the "Pop" glitch, whose filter wraps the model's preFilter, with intensity and balance
 * bound to the model plus window-mode move and scale gestures. Unlike the generators, it passes
 * false to both gesture calls, gives no angle key and does not call setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * The lambda reads model.preFilter each time it runs, not when this object is constructed.
 */
class BWSatSeparateGL(model: Model):
        DynamicEffectType("Pop",
                { com.bravotec.paplib.filter.glitch.BWSatSeparateGL.create(model.preFilter, 100f, 50f) },
                Parameters.Utils_2.INTENSITY_RELATIVE,
                Parameters.Utils_2.BALANCE,
                "moveAndScale"
        )
{
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "balance", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")
    }

}
