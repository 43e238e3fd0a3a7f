/*
 * Configures the fairy lights effect, built the same way as the caustics effect but with a
 * generator for the color package's FairyLightsGL filter. The parameter list, the seven linked
 * model reference names, the window-delegated translation with scale and angle names, the scaling
 * and the check key all match that effect.
 */
package com.bravotec.paplib.effect.lights

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class FairyLightsGL(model: Model) :
    DynamicEffectType(
        "Fairy Lights",
        Generator { com.bravotec.paplib.filter.color.FairyLightsGL.Companion.create(model.preFilter, 20f, 3f) },
        Parameters.Utils.INTENSITY_RELATIVE,
        Parameters.Utils.REGULARITY,
        Parameters.Utils.DISPERSION,
        Parameters.Utils.VIGNETTING,
        Parameters.Utils.MODEL_ANGLE,
        Parameters.Utils.RANDOMSEED,
        Parameters.Utils.COLOR1A,
        "moveAndScale"
    ) {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "dispersion", "this")
        applySetRefAction(model, "vignetting", "this")
        applySetRefAction(model, "color", "this")

        // Passing true along with the scale and angle names differs from the VHS effect, which
        // passes false and only x and y.
        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            "model_x",
            "model_y",
            true,
            "model_scale",
            "model_angle"
        )

        addScaling(
            FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true
        )

        addChecked("moveAndScale")
    }
}
