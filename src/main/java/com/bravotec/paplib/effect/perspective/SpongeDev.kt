/*
 * Defines the development sponge-style fractal effect. It hands DynamicEffectType four things: a
 * display name, a lambda that builds the perspective SpongeDev filter on model.preFilter, the UI
 * parameters it offers, and three gesture-mode names. The init block then ties filter argument
 * names to the model through applySetRefAction. It also maps three delegation modes onto rotation,
 * model-position or view-window arguments, and finally calls setPro().
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class SpongeDev(model: Model) : DynamicEffectType(
    "Fractal Solid (dev)",
    {
        /**
         * Fully qualified because this effect class and the filter class share the simple name
         * SpongeDev; the bare name here would resolve to this class.
         */
        com.bravotec.paplib.filter.perspective.SpongeDev.create(
            model.preFilter,
            0.0f, 0.0f, 1.0f
        )
    },
    Parameters.COUNT_1_10,
    Parameters.ASPECT_RATIO,
    Parameters.MODE_0_4095,
    Parameters.COLOR_SCHEME,
    Parameters.SPECULAR,
    Parameters.VARIABILITY,
    Parameters.RANDOMSEED,
    Parameters.THICKNESS,
    if (model.settings.hasDev()) Parameters.DETAIL else null,
    if (model.settings.hasDev()) Parameters.BALANCE else null,
    Parameters.ANGLE,
    Parameters.FOG,
    Parameters.GLOW,
    Parameters.GLOW_COLOR,
    Parameters.AMBIENT_COLOR,
    Parameters.SOURCE_COLOR,
    Parameters.TEXTURE_SCALE,
    Parameters.BACKGROUND_IMAGE,
    Parameters.BACKGROUND_MODE,
    Parameters.BACKGROUND_STYLE,
    Parameters.VIEW_ANGLE,
    Parameters.LIGHT_SOURCE_ANGLE_X,
    Parameters.LIGHT_SOURCE_ANGLE_Y,
    Parameters.GAMMA,
    "moveAndScale",
    "moveAndScaleShape",
    "modelRotation"

) {
    // Works on filter.copy() and sets a slight tilt (rotation_x 0.1, rotation_y -0.4) and
    // view_scale 2.1 on that returned object. These are the same arguments the ModelRotation and
    // Window modes below drive.
    override fun getPreviewFilter(): Filter? {
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
        }
    }

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "detail", "this")

        applySetRefAction(model, "gamma", "this")

        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "scale", "this")

        applySetRefAction(model, "light", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "variability", "this")


        applySetRefAction(model, "specular", "this")

        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "mode", "this")


        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "fog", "this")


        applySetRefAction(model, "shadows", "this")

        // Each delegation mode pairs a two-axis translation with a scaling; in ModelRotation the
        // translation feeds rotation_x and rotation_y, and scaling feeds model_scale.
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)

        // ScaleAndPanShape moves model_x and model_y but scales the same model_scale argument as
        // ModelRotation, so both modes act on one scale value.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        // Window is the only mode given isAbsolute = true, and its translation also receives
        // view_scale alongside view_x and view_y.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", isAbsolute = true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        // modelRotation is one of the three mode names handed to the base constructor above.
        addChecked("modelRotation")
        setPro();
    }
}
