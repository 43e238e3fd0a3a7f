/*
 * Defines the "Spiral D (Droste)" effect, whose generator creates the Droste spiral filter over
 * model.preFilter with the same start arguments as Spiral D. It offers intensity, distortion,
 * angle and aspect ratio controls, binds five value names to this effect, sets up Window and
 * Offset translation and scaling, checks moveAndScale and ends with setPro().
 */
package com.bravotec.paplib.effect.polar

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class SpiralDrosteGL(model: Model) : DynamicEffectType(
    "Spiral D (Droste)",
    Generator {
        /**
         * Qualified to reach the filter class of the same simple name rather than this effect.
         */
        com.bravotec.paplib.filter.polar.SpiralDrosteGL.create(model.preFilter, 0f, 0f, .75f, 17f, 1f, false)
    },
    Parameters.INTENSITY_RELATIVE,
    Parameters.DISTORTION,
    Parameters.MODEL_ANGLE,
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
        setPro()
    }
}
