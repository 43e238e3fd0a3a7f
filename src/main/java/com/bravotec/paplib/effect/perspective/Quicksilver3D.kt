/*
 * Defines the "Quicksilver 3D" effect around a HeightMapReflectGL filter built from the model's
 * preFilter. The init block registers ref actions for the parameters and then maps three gesture
 * modes to filter arguments. ModelRotation drives rotation_x/rotation_y and ScaleAndPanShape
 * drives model_x/model_y, and both of these scale model_scale. Window pans view_x/view_y and
 * scales view_scale. getPreviewFilter derives a preview with a fixed pose from the effect's
 * filter.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.perspective.HeightMapReflectGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Quicksilver3D(model: Model) : DynamicEffectType(
        "Quicksilver 3D",
        Generator {
            HeightMapReflectGL.create(model.preFilter, 0f, 0f, 1f, 20f)
        },
        Parameters.Utils.INTENSITY_RELATIVE,
        Parameters.Utils.COLOR_SCHEME,
        Parameters.Utils.VIEW_ANGLE,
        Parameters.Utils.DEPTH_MAP,
        Parameters.Utils.BACKGROUND_IMAGE,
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
        Parameters.Utils.BACKGROUND_MODE,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {

    init {
        // Each ref action names a parameter and a target, and every target here is "this".
        // ReflectiveMesh, by contrast, also targets its "blur" ref.
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "gamma", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "shadows", "this")
        applySetRefAction(model, "specular", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        // Names modelRotation, which is one of the three mode strings passed at the end of the
        // constructor call.
        addChecked("modelRotation")

        setPro()
    }

    // Sets rotation, view_scale and intensity on the object returned by filter.copy() rather than
    // on filter itself. These four arguments in the returned preview therefore hold the values
    // below, whatever the effect's own filter holds.
    override fun getPreviewFilter(): Filter {
        val filter = filter.copy()
        filter.setArg("rotation_x", 0.1f)
        filter.setArg("rotation_y", -0.4f)
        filter.setArg("view_scale", 2.1f)
        filter.setArg("intensity", 20f)
        return filter
    }

}
