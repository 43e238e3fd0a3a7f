/*
 * Defines the "Polar Inverse" effect. Its create call takes one fewer number than the forward
 * polar filters, and its controls are view angle and aspect ratio. Its keys are shifted from the
 * forward variants: Window mode drives view_x, view_y and view_scale. Offset mode drives model_x,
 * model_y and model_scale.
 */
package com.bravotec.paplib.effect.polar

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

public class PolarInverseGL(model: Model) :
    DynamicEffectType(
        "Polar Inverse",
        { com.bravotec.paplib.filter.polar.PolarInverseGL.create(model.preFilter, 0f, 0f, 0.75f, 0f, false) },
        Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale", "offset"
    ) {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)


        // In Offset mode, both the translation and the scaling use the model_* keys.
        add2xTranslation(FragmentMain.DelegationMode.Offset, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("model_scale"))

        addChecked("offset")

        setPro()
    }
}
