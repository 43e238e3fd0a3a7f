/*
 * Defines the Sponge 3D effect on the perspective SpongeGL filter. It follows the same shape as
 * SpongeDev: a name, a filter-building lambda over model.preFilter, a parameter list and three
 * mode names go to DynamicEffectType. The init block binds argument refs to the model and
 * registers rotation, shape and window gestures. It offers a shorter parameter list, with SHADOWS
 * included, and calls no setPro().
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class SpongeGL(model: Model) : DynamicEffectType(
    "Sponge 3D",
    {
        /**
         * Fully qualified since the simple name SpongeGL here refers to this effect class, not the
         * filter it creates.
         */
        com.bravotec.paplib.filter.perspective.SpongeGL.create(
            model.preFilter,
            0.0f, 0.0f, 1.0f
        )
    },
    Parameters.COUNT_1_10,
    Parameters.ASPECT_RATIO,
    Parameters.MODE_0_4095,
    Parameters.COLOR_SCHEME,
    Parameters.SHADOWS,
    Parameters.SPECULAR,
    Parameters.VARIABILITY,
    Parameters.RANDOMSEED,
    Parameters.BACKGROUND_MODE,
    Parameters.BACKGROUND_STYLE,

    Parameters.LIGHT_SOURCE_ANGLE_X,
    Parameters.LIGHT_SOURCE_ANGLE_Y,

    "moveAndScale",
    "moveAndScaleShape",
    "modelRotation"

) {
    // Returns a tilted, zoomed variant built on filter.copy(), with rotation_x 0.1, rotation_y
    // -0.4 and view_scale 2.1.
    override fun getPreviewFilter(): Filter? {
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
        }
    }

    // Binds fewer names than SpongeDev, leaving out thickness, balance, detail, gamma, radius,
    // scale, glow and fog.
    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "light", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "specular", "this")

        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "mode", "this")


        applySetRefAction(model, "shadows", "this")

        // The three modes map the same argument names as in SpongeDev; rotation and shape panning
        // share model_scale.
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", isAbsolute = true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("modelRotation")
    }
}
