/*
 * Defines the "Droplets" distortion. Its generator blurs the pre-filter, passes both the
 * pre-filter and that blur into the drops filter, and registers the blur under "blur". The init
 * block sends the blur parameter to that registered blur and every other value to the drops
 * filter, then adds square move and scale gestures.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.filter.fractal.PerlinifyBorderAware
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class DropsGL(model: Model) : DynamicEffectType(
        "Droplets",
        Generator {
            val bg = GaussianBlurTwoPass3.createWithIntensity(model.preFilter, 4f)
            // the noise filter is built but its result is not used
            PerlinifyBorderAware.create(model.defaultNoiseFilter, 6)
            com.bravotec.paplib.filter.distort.DropsGL.create(
                    model.preFilter,
                    bg,
                    50f,
                    50f,
                    30f,
                    2.2f,
                    0f
            ).apply {
                // Registering the blur under this name is what lets the init block target it
                // separately from the drops filter.
                addRef("blur", bg)
            }
        },
        Parameters.Utils_2.BLUR_BACKGROUND,
        Parameters.Utils_2.DISTORTION,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.RADIUS,
        Parameters.Utils_2.RADIUS_VARIABILITY,
        Parameters.Utils_2.PERTURBATION,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        "moveAndScale"
) {

    init {
        // The third argument is "blur", not "this", so it must match the name given to addRef in
        // the generator.
        applySetRefAction(model, "blur", "blur")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")
        // square = true is set on both calls, and zoomTag ties the translation to model_scale.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", square = true, zoomTag = "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, "model_scale", square = true)
        addChecked("moveAndScale")
        setPro()
    }

}
