/*
 * Defines the Oscilloscope effect, a locus effect built from the glitch Oscilloscope filter over
 * the model's pre-filter, created with black and white colours. Every binding in init targets that
 * single filter, since no named reference is added. The effect is flagged through setPro, and
 * moveAndScaleLocus is the only mode offered, so it starts checked.
 */
package com.bravotec.paplib.effect.glitch

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Oscilloscope(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Oscilloscope",
    {
        /**
         * The filter class is fully qualified because this effect class has the same simple name.
         */
        com.bravotec.paplib.filter.glitch.Oscilloscope.create(model.preFilter, Color.BLACK, Color.WHITE, 10.0f, 30.0f);
    },

    Parameters.Utils_2.INTENSITY,
    Parameters.Utils_2.THICKNESS,
    Parameters.Utils_2.ANGLE,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD,
    Parameters.Utils_2.COLOR1A_PRO,
    Parameters.Utils_2.COLOR2A_PRO,

    "moveAndScaleLocus"

) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "length", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "blur", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "contrast", "this")
        applySetRefAction(model, "brightness", "this")
        applySetRefAction(model, "vignetting", "this")
        applySetRefAction(model, "scanlines", "this")

        addChecked("moveAndScaleLocus")

        setPro()
    }
}
