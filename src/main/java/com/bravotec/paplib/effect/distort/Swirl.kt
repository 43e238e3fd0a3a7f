/*
 * Declares the Swirl effect with four parameter descriptors and two keys, "moveAndScale" and
 * "moveAndScaleShape"; its initializer binds model keys for both and ends by calling setPro().
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Swirl(model: Model) :
    DynamicEffectType("Swirl",
        Generator { com.bravotec.paplib.filter.distort.Swirl.create(model.preFilter, 0.0f, 0.0f, 0.75f, 40f, 25f, 20f) },
        Parameters.INTENSITY_RELATIVE,
        Parameters.DAMPENING,
        Parameters.POWER,
        Parameters.SHADOWS,
        "moveAndScale",
        "moveAndScaleShape") {

    init {
        with(model) {
            applySetRefAction("intensity", "this")
            applySetRefAction("dampening", "this")
            // The set-ref actions cover intensity, dampening, shadows and power, the same names as
            // the four parameter descriptors.
            applySetRefAction("shadows", "this")
            applySetRefAction("power", "this")

            add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
            addScaling(FragmentMain.DelegationMode.Window, "model_scale")
            // A second translation pair, "offset_x"/"offset_y", uses ScaleAndPanShape mode instead
            // of Window and is kept apart from the model position keys.
            add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "offset_x", "offset_y")
        }
        // Only "moveAndScale" is marked checked; "moveAndScaleShape" is not.
        addChecked("moveAndScale")

        setPro()
    }

}
