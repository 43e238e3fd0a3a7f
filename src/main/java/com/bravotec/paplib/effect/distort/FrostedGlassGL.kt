/*
 * Defines the "Frosted Glass" distortion: the generator builds a frosted-glass filter on the
 * pre-filter. The init block binds seven values to that filter (phase, variability, regularity,
 * random, intensity, radius and perturbation) and then adds square window move and scale gestures.
 * Unlike BumpGL or DropsGL, it does not call setPro.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class FrostedGlassGL(model: Model) : DynamicEffectType(
        "Frosted Glass",
        Generator {
            com.bravotec.paplib.filter.distort.FrostedGlassGL.create(
                    model.preFilter,
                    0f,
                    25f,
                    25f,
                    0f,
                    100f)
        },
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.MODEL_ANGLE,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.RADIUS_VARIABILITY,
        Parameters.Utils_2.PERTURBATION,
        "moveAndScale"
) {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")
        // zoomTag names the same model_scale value that addScaling drives on the next line, and
        // the square flags match DropsGL.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", square = true, zoomTag = "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, "model_scale", square = true)
        addChecked("moveAndScale")
    }
}
