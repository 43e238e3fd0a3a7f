/*
 * Defines the Statistical Cube 3D effect. A lambda creates the perspective StatisticalCubeGL
 * filter from model.preFilter, and the effect offers relative intensity, dampening, view angle and
 * aspect ratio. The init block binds five argument refs to the model. It registers the same three
 * rotation, shape and window gesture mappings as the sponge effects and calls setPro().
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class StatisticalCubeGL(model: Model) : DynamicEffectType(
    "Statistical Cube 3D",
    {
        /**
         * Unlike the sponge filters' create calls, this one takes a fifth numeric argument, 5f.
         */
        com.bravotec.paplib.filter.perspective.StatisticalCubeGL.create(
            model.preFilter,
            0.0f, 0.0f, 1.0f, 5f
        )
    },
    Parameters.INTENSITY_RELATIVE,
    Parameters.DAMPENING,
    Parameters.VIEW_ANGLE,
    Parameters.ASPECT_RATIO,
    "moveAndScale",
    "moveAndScaleShape",
    "modelRotation"

) {
    // Besides the shared tilt and view_scale 2.1, the preview raises intensity to 20.0; the return
    // type is non-null Filter here.
    override fun getPreviewFilter(): Filter {
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
            setArg("intensity", 20.0f)
        }
    }

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        // dampening is bound to match the DAMPENING entry in the parameter list.
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        // Window pans view_x and view_y with isAbsolute = true and scales view_scale; the other
        // two modes scale model_scale.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", isAbsolute = true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("modelRotation")
        setPro();
    }
}
