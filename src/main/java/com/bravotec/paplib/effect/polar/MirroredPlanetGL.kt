package com.bravotec.paplib.effect.polar

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/** Mirrored Planet Effect Type */
public class MirroredPlanetGL(model: Model) :
    DynamicEffectType(
        "Mirrored Planet",
        {
            /**
             * The arguments are the same as PlanetGL's, except that the fifth number is 0f here
             * and the mirror flag is true.
             */
            com.bravotec.paplib.filter.polar.PlanetGL.create(
                model.preFilter,
                0f,
                0f,
                1.2f,
                0f,
                0f,
                true // Mirror flag
            )
        },
        Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.MODEL_ANGLE,
        "moveAndScale", "offset"
    ) {
    init {
        // Set up action for updating the model
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")

        // Action to update window scale and translation values
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        // Window scaling writes tex_scale and Offset scaling writes model_scale, the reverse of
        // each mode's translation keys.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("tex_scale"))

        // Action to update offset translation and scaling values
        add2xTranslation(FragmentMain.DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("model_scale"))

        // Matches the "offset" mode name passed to the constructor.
        addChecked("offset")
    }
}
