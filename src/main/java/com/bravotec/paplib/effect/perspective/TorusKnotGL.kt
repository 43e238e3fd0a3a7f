/*
 * Defines the torus knot 3D effect, whose generator builds a torus knot filter from the current
 * model.preFilter and sets count to 6 on each new filter. The init block binds nine filter
 * arguments to the model and maps rotation, shape pan and window pan to their argument pairs with
 * matching scale arguments. It then marks modelRotation as checked and calls setPro.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class TorusKnotGL(model: Model) : DynamicEffectType(
    "Torus Knot 3D",
    Generator {
        /**
         * count is set inside apply on the freshly created filter, so every filter the generator
         * returns starts with count 6.
         */
        com.bravotec.paplib.filter.perspective.TorusKnotGL.create(model.preFilter, 0.0f, 0.0f, 1.0f).apply {
            setArg("count", 6)
        }
    },
    Parameters.Utils_2.COUNT_1_100, Parameters.Utils_2.INTENSITY, Parameters.Utils_2.REFLECTIVITY, Parameters.Utils_2.RADIUS, Parameters.Utils_2.BACKGROUND_MODE, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.OBJECT_COLOR, Parameters.Utils_2.GLOW_COLOR, Parameters.Utils_2.BACKGROUND_COLOR,
    "moveAndScale", "moveAndScaleShape", "modelRotation"
) {
    // The preview overrides only rotation_x, rotation_y and view_scale on filter.copy(), and all
    // other arguments stay as copy() returns them.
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
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        // Window is the only mode here whose translation passes true together with view_scale.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        this.addChecked("modelRotation")

        setPro()
    }
}
