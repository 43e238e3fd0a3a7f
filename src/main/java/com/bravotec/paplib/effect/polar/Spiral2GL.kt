/*
 * Defines the "Spiral B" effect. Apart from the name and the filter class, it repeats Spiral1GL
 * exactly. It uses the same controls, the same three bound keys and the same Window and Offset
 * handlers. Changes to one spiral type's handlers need repeating in the other to keep both
 * behaving alike.
 */
package com.bravotec.paplib.effect.polar

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/** Spiral2 Effect Type */
public class Spiral2GL(model: Model) :
    DynamicEffectType(
        "Spiral B",
        {
            /**
             * The sixth argument is 4f here, whereas PolarGL passes 17f in the same position and
             * the mirrored polar types pass 0f.
             */
            com.bravotec.paplib.filter.polar.Spiral2GL.create(
                model.preFilter,
                0f,
                0f,
                0.75f,
                0f,
                4f,
                false
            )
        },
        Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.COUNT_1_1000,
        "moveAndScale", "offset"
    ) {
    init {
        // Set up action for updating the model
        applySetRefAction(model, "count", "this")

        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")

        // Action to update window scale and translation values
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        // Window pinch writes tex_scale, while the Window drag above moves model_x and model_y
        // without any scale key.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("tex_scale"))

        // Action to update offset translation and scaling values
        add2xTranslation(FragmentMain.DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("model_scale"))

        addChecked("offset")

        // setPro is called last, after every action is registered.
        setPro()
    }
}
