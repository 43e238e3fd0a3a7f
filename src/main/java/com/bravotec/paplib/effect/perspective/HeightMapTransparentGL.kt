/*
 * Sets up the transparent height-map effect the same way: a Generator builds the filter from the
 * model's pre-filter, init binds argument names and gesture modes, and getPreviewFilter adjusts a
 * copy. It differs in passing a fifth number to create, in using a DAMPENING control instead of
 * colour and shadow controls, and in calling setPro at the end of init.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.DAMPENING
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.VIEW_ANGLE
import com.bravotec.util.Generator

class HeightMapTransparentGL(model: Model) : DynamicEffectType(
        "Height Map 3D (T)",
        Generator {
            /**
             * This create takes five positional arguments, where the shadowed variant takes four.
             * The trailing 50f is passed as given.
             */
            com.bravotec.paplib.filter.perspective.HeightMapTransparentGL.create(model.preFilter, 0f, 0f, 1f, 5f, 50f)
        },
        INTENSITY_RELATIVE,
        DAMPENING,
        VIEW_ANGLE,
        ASPECT_RATIO,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {
    init {
        // "dampening" takes the place of "color_scheme" and "shadows" from the shadowed effect, in
        // line with the DAMPENING control in the constructor.
        listOf("source", "intensity", "dampening", "phase", "aspect_ratio")
            .forEach { applySetRefAction(model, it, "this") }
        add2xTranslation(DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.Window, "view_x", "view_y",
                true, "view_scale")
        addScaling(DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("modelRotation") // initial mode we display
        // This is the last step of init, after all mode wiring.
        setPro()
    }

    override fun getPreviewFilter(): Filter {
        // These are the same preview overrides as the shadowed effect, applied to the copy.
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
            setArg("intensity", 20f)
        }
    }
}
