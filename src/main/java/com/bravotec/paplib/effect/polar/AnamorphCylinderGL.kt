/*
 * Defines the "Cylindrical Mirror" effect. The base constructor gets a lambda that builds the
 * cylinder filter over model.preFilter, the four parameter controls, and the mode names
 * "moveAndScale" and "offset". The init block binds four model keys. It then registers drag and
 * pinch handlers for the Window and Offset delegation modes and marks the effect as pro.
 */
package com.bravotec.paplib.effect.polar

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/** Cylindrical Mirror Effect Type */
public class AnamorphCylinderGL(model: Model) :
    DynamicEffectType(
        "Cylindrical Mirror",
        {
            /**
             * The arguments are positional, and only the third (1f) and sixth (0.35f) are
             * non-zero. Reordering them silently changes which filter value each one sets.
             */
            com.bravotec.paplib.filter.polar.AnamorphCylinderGL.create(
                model.preFilter,
                0f,
                0f,
                1f,
                0f,
                0f,
                0.35f,
                false
            )
        },
        Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.RADIUS,
        Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.BLEND,
        "moveAndScale", "offset"
    ) {
    init {
        // Set up action for updating the model
        applySetRefAction(model, "intensity", "this")

        applySetRefAction(model, "radius", "this")

        applySetRefAction(model, "phase", "this")

        applySetRefAction(model, "blend", "this")

        // Action to update window scale and translation values
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        // The Window pinch writes "model_scale", the same key the Window translation above takes
        // as its scale argument, so moves and zoom in this mode act on one shared value.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)


        // Action to update offset translation and scaling values
        add2xTranslation(FragmentMain.DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("tex_scale"))


        // "offset" matches the mode name given to the base constructor.
        addChecked("offset")

        setPro()
    }
}
