/*
 * Sets up the Sunbeams effect. The supertype receives a display name, a lambda that builds the
 * color Sunbeam filter on the model's pre-filter, the parameter controls and one mode name. The
 * body ties a circular manipulator to the apply and cancel actions, binds five arguments, and maps
 * ScaleAndPanShape gestures onto model_x, model_y and model_scale.
 */
package com.bravotec.paplib.effect.lights

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.paplib.ui.util.CircularManipulator

class Sunbeam : DynamicEffectType {

    /**
     * The lambda reads model.preFilter each time the supertype calls it, not once here, and
     * Color.rgb(255, 255, 255) makes white the starting beam color.
     */
    constructor(model: Model, fragment: FragmentMain) : super("Sunbeams",
            { model.preFilter.let { com.bravotec.paplib.filter.color.Sunbeam.create(it, Color.rgb(255, 255, 255), 15f, 90f, 0.5f) } },
            Utils.INTENSITY, Utils.DAMPENING, Utils.NORMALIZE, Utils.COLOR1A, "moveAndScaleShape") {

        // The manipulator writes the same model_x, model_y and model_scale keys as the gesture
        // mapping below, and its start and stop are bound to the apply and cancel actions.
        CircularManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y", "model_scale").let {
            applyAction(Runnable { it.start() })
            cancelAction(Runnable { it.stop() })
        }
        pictureReferential = PictureReferential.HEIGHT2

        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "normalize", "this")

        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
                "model_x", "model_y", "model_scale", false, false)
        addChecked("moveAndScaleShape")

        setPro()
    }
}
