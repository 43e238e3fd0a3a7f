package com.bravotec.paplib.effect.polar

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/** Polar Effect Type */
public class PolarGL(model: Model) :
    DynamicEffectType(
        "Polar",
        {
            /**
             * The arguments are the same as MirroredPolarGL's, except for 17f in fifth place and a
             * false mirror flag; model.preFilter is read when the lambda runs.
             */
            com.bravotec.paplib.filter.polar.PolarGL.create(
                model.preFilter,
                0f,
                0f,
                0.75f,
                0f,
                17f,
                false // Mirror flag
            )
        },
        Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.BLEND,
        "moveAndScale", "offset"
    ) {
    init {
        // Set up action for updating the model
        applySetRefAction(model, "blend", "this")

        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")

        // Action to update window scale and translation values
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("tex_scale"))

        // Action to update offset translation and scaling values
        add2xTranslation(FragmentMain.DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        // Offset scaling writes model_scale, although Offset translation passes tex_scale; Window
        // scaling handles tex_scale.
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("model_scale"))

        // Matches the "offset" mode name passed to the constructor.
        addChecked("offset")

        setPro()
    }
}
