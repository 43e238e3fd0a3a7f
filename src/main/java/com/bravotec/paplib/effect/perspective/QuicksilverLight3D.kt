/*
 * Defines a second "Quicksilver 3D" effect, built on HeightMapReflectLightGL instead of
 * HeightMapReflectGL. Unlike Quicksilver3D, it offers no depth map, background image or background
 * mode parameters and registers no "background" ref action. Its gesture mapping, checked mode and
 * preview pose match Quicksilver3D. ModelRotation drives rotation_x/rotation_y and
 * ScaleAndPanShape drives model_x/model_y, and both scale model_scale. Window pans view_x/view_y
 * and scales view_scale.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.perspective.HeightMapReflectLightGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class QuicksilverLight3D(model: Model) : DynamicEffectType(
        "Quicksilver 3D",
        Generator {
            /**
             * The generator lambda calls create on model.preFilter each time it is invoked,
             * passing the same numeric arguments as Quicksilver3D.
             */
            HeightMapReflectLightGL.create(model.preFilter, 0f, 0f, 1f, 20f)
        },
        Parameters.Utils.INTENSITY_RELATIVE,
        Parameters.Utils.COLOR_SCHEME,
        Parameters.Utils.VIEW_ANGLE,
        Parameters.Utils.ASPECT_RATIO,
        Parameters.Utils.AMBIENT_COLOR,
        Parameters.Utils.SOURCE_COLOR,
        Parameters.Utils.GAMMA,
        Parameters.Utils.NORMAL_SMOOTHING,
        Parameters.Utils.SHADOWS,
        Parameters.Utils.SPECULAR,
        Parameters.Utils.LIGHT_SOURCE_DISTANCE,
        Parameters.Utils.LIGHT_SOURCE_ANGLE_X,
        Parameters.Utils.LIGHT_SOURCE_ANGLE_Y,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "gamma", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "shadows", "this")
        applySetRefAction(model, "specular", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        addChecked("modelRotation")

        setPro()
    }

    // Overrides four arguments on filter.copy(), so these setArg calls do not touch filter itself.
    // The preview uses rotation_x 0.1, rotation_y -0.4, view_scale 2.1 and intensity 20.
    override fun getPreviewFilter(): Filter {
        val filter = filter.copy()
        filter.setArg("rotation_x", 0.1f)
        filter.setArg("rotation_y", -0.4f)
        filter.setArg("view_scale", 2.1f)
        filter.setArg("intensity", 20f)
        return filter
    }

}
