/*
 * Defines the "Spiral C" effect, whose generator lambda builds a polar spiral filter over
 * model.preFilter each time it is invoked. The init block binds five value names to this effect
 * through the model, then registers translation and scaling for the Window and Offset delegation
 * modes and checks the moveAndScale key.
 */
package com.bravotec.paplib.effect.polar

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Spiral3GL(model: Model) : DynamicEffectType(
    "Spiral C",
    Generator {
        /**
         * The filter class shares this class's simple name, so it is fully qualified; unqualified,
         * Spiral3GL would resolve to this effect class itself.
         */
        com.bravotec.paplib.filter.polar.Spiral3GL.create(model.preFilter, 0f, 0f, 1f, 17f, 1f, false)
    },
    Parameters.INTENSITY_RELATIVE,
    Parameters.MODEL_ANGLE,
    Parameters.COUNT_1_1000,
    Parameters.ASPECT_RATIO,
    "moveAndScale",
    "offset"
) {
    init {

        model.applySetRefAction("count", "this")
        model.applySetRefAction("phase", "this")
        model.applySetRefAction("intensity", "this")
        model.applySetRefAction("distortion", "this")
        model.applySetRefAction("aspect_ratio", "this")

        add2xTranslation(DelegationMode.Window, "model_x", "model_y", minusOne = false)
        addScaling(DelegationMode.Window, "model_scale")
        add2xTranslation(DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        addScaling(DelegationMode.Offset, "tex_scale")
        addChecked("moveAndScale")
    }
}
