/*
 * Registers a "Mandelbrot 3D" effect over the perspective Mandelbrot3DGL filter, built from the
 * model's preFilter; the !! makes a null result from create throw. The parameters are intensity,
 * reflectivity, a count in the 1 to 100 range, view angle and aspect ratio, followed by the three
 * gesture mode names. init maps six model names straight onto the filter and wires the rotation,
 * shape-pan and window gestures. getPreviewFilter returns a tilted, zoomed copy.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Mandelbrot3DGL(model: Model) : DynamicEffectType(
        "Mandelbrot 3D",
        Generator{createFilter(model)},
        Parameters.INTENSITY,
        Parameters.REFLECTIVITY,
        Parameters.COUNT_1_100,
        Parameters.VIEW_ANGLE,
        Parameters.ASPECT_RATIO,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {
    companion object {
        private fun createFilter(model: Model): Filter {
            return com.bravotec.paplib.filter.perspective.Mandelbrot3DGL.create(model.preFilter, 0f, 0f, 1f)!!
        }
    }

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        // The window mode alone passes true and "view_scale" to the translation, sharing that
        // argument with the scaling on the next line.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        // Of the three gesture mode names given to the constructor, shape pan is the one passed to
        // addChecked.
        addChecked("moveAndScaleShape")

        setPro()
    }

    override fun getPreviewFilter(): Filter {
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
        }
    }
}
