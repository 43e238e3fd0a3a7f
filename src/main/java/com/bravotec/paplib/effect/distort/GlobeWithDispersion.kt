/*
 * Sets up a "Globe" effect type. Its generator builds the dispersion-capable globe filter from the
 * model's pre-filter. The init block then binds five parameter references and adds a window-mode
 * pan and scale gesture. The init block runs after the superclass constructor has received the
 * generator, the parameter descriptors and the "moveAndScale" option name.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.DISPERSION
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.PERTURBATION
import com.bravotec.paplib.ui.Parameters.Utils_2.POWER
import com.bravotec.paplib.ui.Parameters.Utils_2.RANDOMSEED
import com.bravotec.util.Generator

class GlobeWithDispersion(model: Model) :
    DynamicEffectType(
        "Globe",
        Generator {
            /**
             * The name is written out in full because this effect class has the same simple name
             * as the filter it creates. The five floats are the filter's starting arguments.
             */
            com.bravotec.paplib.filter.distort.GlobeWithDispersion.create(
                model.preFilter,
                0.0f, 0.0f, 0.75f, 20.0f, 30.0f
            )
        },
        INTENSITY_RELATIVE,
        DISPERSION,
        PERTURBATION,
        RANDOMSEED,
        POWER,
        "moveAndScale"
    ) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dispersion", "this")
        applySetRefAction(model, "perturbation", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "power", "this")
        // Translation and scaling are added here without the extra true flag and scale key that
        // Marble, Turbulence and Quicksilver pass.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
    }
}
