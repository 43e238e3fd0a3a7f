/*
 * Defines a perspective effect whose filter comes from the height-map filter factory for a given
 * mode, and the mode also appears in the effect name. The generator lambda reads model.preFilter
 * each time it runs. The init block binds filter arguments to the model and pairs each gesture
 * mode with the arguments it moves or scales. getPreviewFilter derives a variant with a fixed
 * pose.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class TestHeightMapS2GL(model: Model, mode: Int) : DynamicEffectType(
    "Test B$mode",
    Generator { com.bravotec.paplib.filter.perspective.TestHeightMapS2GL.create(model.preFilter, mode, 0.0f, 0.0f, 1.0f, 5.0f, 20) },
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.COLOR_SCHEME, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.DEPTH_MAP, Parameters.Utils_2.ASPECT_RATIO, "moveAndScale", "moveAndScaleShape", "modelRotation"
) {
    // Sets the preview pose and intensity on filter.copy() rather than on filter, so the editable
    // effect keeps its own arguments.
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
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        // Rotation, shape pan and window pan each drive a different argument pair, and model_scale
        // is registered under two modes.
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        // modelRotation is one of the three mode strings passed to the superclass constructor.
        this.addChecked("modelRotation")

    }

}
