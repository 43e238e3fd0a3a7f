/*
 * Defines a height-map lighting effect built from a single filter with no blur stage, so it has no
 * "source2" input and no "blur" or "depth" refs. The builder lambda returns the filter created
 * from the model's pre-filter output. The init block maps argument names to refs and binds each
 * gesture mode to the arguments it moves. getPreviewFilter returns a copy posed at fixed rotation,
 * view scale and intensity.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.perspective.HeightMapLightingGLTest2
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class HeightMapLightingSimplifiedGL(model: Model) : DynamicEffectType(
    "Height Map 3D",
    {
        HeightMapLightingGLTest2.create(model.preFilter, 0.0f, 0.0f, 1.0f, 5.0f)
    },
    Parameters.INTENSITY_RELATIVE,
    Parameters.COLOR_SCHEME,
    Parameters.VIEW_ANGLE,
    Parameters.ASPECT_RATIO,
    Parameters.AMBIENT_COLOR,
    Parameters.SOURCE_COLOR,
    Parameters.GAMMA,
    Parameters.SURFACE_SMOOTHNESS,
    Parameters.NORMAL_SMOOTHING,
    Parameters.SHADOWS,
    Parameters.SPECULAR,
    Parameters.LIGHT_SOURCE_DISTANCE,
    Parameters.LIGHT_SOURCE_ANGLE_X,
    Parameters.LIGHT_SOURCE_ANGLE_Y,
    "moveAndScale",
    "moveAndScaleShape",
    "modelRotation"
)
{
    init
    {
        // Every ref action here targets "this", since the builder registers no other ref.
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
        // Only the Window mode passes the extra true and "view_scale" to add2xTranslation, and
        // view_scale is also the argument that mode scales below.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("modelRotation")
    }

    override fun getPreviewFilter(): Filter
        {
            // The !! throws if copy() returns null, and the preview values are set through the
            // returned object rather than through the filter property.
            val filter = filter.copy()!!

            filter.setArg("rotation_x", 0.1f)
            filter.setArg("rotation_y", -0.4f)
            filter.setArg("view_scale", 2.1f)

            filter.setArg("intensity", 20.0f)

            return filter
        }
}
