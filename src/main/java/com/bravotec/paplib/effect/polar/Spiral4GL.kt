/*
 * Defines the "Spiral D" effect, set up like Spiral C but with distortion and shadows controls, a
 * .75f third start argument to its filter, and a "shadows" binding added to the five shared names.
 * After the same Window and Offset gesture setup it also calls setPro().
 */
package com.bravotec.paplib.effect.polar

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Spiral4GL(model: Model) : DynamicEffectType(
    "Spiral D",
    Generator {
        com.bravotec.paplib.filter.polar.Spiral4GL.create(model.preFilter, 0f, 0f, .75f, 17f, 1f, false)
    },
    Parameters.INTENSITY_RELATIVE,
    Parameters.DISTORTION,
    Parameters.MODEL_ANGLE,
    Parameters.ASPECT_RATIO,
    Parameters.SHADOWS,
    "moveAndScale",
    "offset"
) {
    init {

        model.applySetRefAction("count", "this")
        model.applySetRefAction("phase", "this")
        model.applySetRefAction("intensity", "this")
        model.applySetRefAction("distortion", "this")
        model.applySetRefAction("aspect_ratio", "this")
        model.applySetRefAction("shadows", "this")

        add2xTranslation(DelegationMode.Window, "model_x", "model_y", minusOne = false)
        addScaling(DelegationMode.Window, "model_scale")
        // The Offset translation passes true positionally for minusOne, unlike the Window one, and
        // also names tex_scale, the key the next line scales.
        add2xTranslation(DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        addScaling(DelegationMode.Offset, "tex_scale")
        addChecked("moveAndScale")
        setPro()
    }
}
