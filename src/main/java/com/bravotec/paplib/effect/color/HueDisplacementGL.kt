/*
 * Wraps the hue displacement filter as an effect. It binds five parameters to the filter itself
 * and lets the user pan and scale the model in window delegation mode.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class HueDisplacementGL(model: Model) : DynamicEffectType("Hue Displacement", {
    /**
     * The fully qualified name is needed because this class shares its simple name with the filter
     * class.
     */
    com.bravotec.paplib.filter.color.HueDisplacementGL.create(model.preFilter, INTENSITY)
}, Utils.INTENSITY, Utils.DISTORTION, Utils.DISPLACEMENT_FIELD,
        Utils.ANGLE, Utils.SATURATION, "moveAndScale") {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "distortion", "this")
        // The translation and the scaling on the next line both use "model_scale", so panning and
        // zooming act on the same scale value.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }

    companion object {

        /**
         * Default intensity passed to the filter's create call.
         */
        private val INTENSITY = 75f
    }
}
