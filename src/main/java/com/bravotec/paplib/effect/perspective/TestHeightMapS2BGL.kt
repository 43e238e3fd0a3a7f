/*
 * Defines a numbered test effect on the perspective TestHeightMapS2BGL filter. It matches
 * TestHeightMapGL except for the "Test C" prefix and an extra DEPTH_MAP parameter. The mode
 * argument labels the effect and is passed to create. The init block binds five refs and registers
 * the rotation, shape and window gesture mappings.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * With mode 2 the effect is named "Test C2", and create receives 2 as its second argument after
 * model.preFilter.
 */
class TestHeightMapS2BGL(model: Model, mode: Int) : DynamicEffectType(
    "Test C$mode",
    { com.bravotec.paplib.filter.perspective.TestHeightMapS2BGL.create(model.preFilter, mode, 0.0f, 0.0f, 1.0f, 5f, 20) },
    Parameters.INTENSITY,
    Parameters.COLOR_SCHEME,
    Parameters.VIEW_ANGLE,

    Parameters.DEPTH_MAP,

    Parameters.ASPECT_RATIO,
    "moveAndScale",
    "moveAndScaleShape",
    "modelRotation"

) {
    // Sets the same preview values as TestHeightMapGL: tilt 0.1 and -0.4, view_scale 2.1 and
    // intensity 20.0.
    override fun getPreviewFilter(): Filter {
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
            setArg("intensity", 20.0f)
        }
    }

    // No ref is applied for a depth-map argument; DEPTH_MAP appears only in the parameter list.
    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        // Window is the only mode given isAbsolute = true; ModelRotation and ScaleAndPanShape
        // share model_scale.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", isAbsolute = true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("modelRotation")
    }
}
