/*
 * Defines the "Planes" effect. Its generator builds a perspective PlanesGL filter over the model's
 * preFilter, and its init block wires the parameter refs and the gesture mappings. Gestures in
 * Offset mode drive model_x/model_y and gestures in Window mode drive view_x/view_y, but both
 * modes scale through the same view_scale argument.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class PlanesGL(model: Model) : DynamicEffectType(
        "Planes",
        Generator {
            /**
             * The name is fully qualified because this effect class is also named PlanesGL, the
             * same as the filter it creates.
             */
            com.bravotec.paplib.filter.perspective.PlanesGL.create(model.preFilter, 0f, 0f, 1f, 5f)
        },
        Parameters.Utils.INTENSITY,
        Parameters.Utils.DAMPENING,
        Parameters.Utils.VIEW_ANGLE,
        Parameters.Utils.DISPLACEMENT_FIELD,
        "moveAndScale",
        "offset") {

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "phase", "this")

        add2xTranslation(FragmentMain.DelegationMode.Offset, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("view_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        addChecked("offset")
    }

}
