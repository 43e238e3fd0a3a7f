/*
 * Defines the torus 3D effect. Its generator builds a torus filter from whatever model.preFilter
 * holds when the generator is invoked, and the constructor lists the parameter controls and three
 * gesture mode names. The init block binds ten filter arguments to the model and pairs each
 * gesture mode with the arguments it moves or scales. It then picks moveAndScaleShape as the
 * checked mode and calls setPro last.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class TorusGL(model: Model) : DynamicEffectType(
    "Torus 3D",
    Generator { com.bravotec.paplib.filter.perspective.TorusGL.create(model.preFilter, 0.0f, 0.0f, 1.0f) },
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.PERTURBATION, Parameters.Utils_2.REFLECTIVITY, Parameters.Utils_2.RADIUS, Parameters.Utils_2.BACKGROUND_MODE, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.OBJECT_COLOR, Parameters.Utils_2.GLOW_COLOR, Parameters.Utils_2.BACKGROUND_COLOR,
    "moveAndScale", "moveAndScaleShape", "modelRotation"
) {
    // Poses the preview by setting rotation and view scale on filter.copy(), leaving the arguments
    // of filter itself unchanged.
    override fun getPreviewFilter(): Filter {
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
        applySetRefAction(model, "perturbation", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        // ModelRotation and ScaleAndPanShape both register model_scale, so the two modes share one
        // scale argument.
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        // Only the Window translation passes true and view_scale, the same argument its addScaling
        // call uses.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        this.addChecked("moveAndScaleShape")

        setPro()
    }

}
