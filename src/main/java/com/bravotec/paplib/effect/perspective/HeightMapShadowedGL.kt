/*
 * Defines the shadowed height-map effect. The constructor gives DynamicEffectType a display name,
 * a Generator that builds the perspective filter from the model's pre-filter, the parameter
 * controls and three gesture mode names. The init block binds named filter arguments to the model
 * and wires each gesture mode to rotation, model or view arguments. getPreviewFilter adjusts a
 * copy of the filter for display.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR_SCHEME
import com.bravotec.paplib.ui.Parameters.Utils_2.DEPTH_MAP
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.LIGHT_SOURCE_ANGLE_X
import com.bravotec.paplib.ui.Parameters.Utils_2.LIGHT_SOURCE_ANGLE_Y
import com.bravotec.paplib.ui.Parameters.Utils_2.LIGHT_SOURCE_DISTANCE
import com.bravotec.paplib.ui.Parameters.Utils_2.SHADOWS
import com.bravotec.paplib.ui.Parameters.Utils_2.VIEW_ANGLE
import com.bravotec.util.Generator

class HeightMapShadowedGL(model: Model) : DynamicEffectType(
        "Height Map Shadowed 3D",
        Generator { com.bravotec.paplib.filter.perspective.HeightMapShadowedGL.create(model.preFilter, 0f, 0f, 1f, 5f) },
        INTENSITY_RELATIVE,
        COLOR_SCHEME,
        VIEW_ANGLE,
        DEPTH_MAP,
        ASPECT_RATIO,
        SHADOWS,
        LIGHT_SOURCE_DISTANCE,
        LIGHT_SOURCE_ANGLE_X,
        LIGHT_SOURCE_ANGLE_Y,
        "moveAndScale", "moveAndScaleShape", "modelRotation") {

    init {
        // All six names are bound with the same ref, "this". A name left out of this list is never
        // passed to applySetRefAction.
        listOf("source", "intensity", "color_scheme", "phase", "shadows", "aspect_ratio")
            .forEach { applySetRefAction(model, it, "this") }
        // Each DelegationMode gets a translation pair and a scaling entry. ModelRotation and
        // ScaleAndPanShape both scale "model_scale", so those two modes drive the same argument.
        add2xTranslation(DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.Window, "view_x", "view_y",
                true, "view_scale")
        addScaling(DelegationMode.Window, arrayOf("view_scale"), true)
        // "modelRotation" is one of the three mode names passed to the super constructor above.
        addChecked("modelRotation") // initial mode we display
    }

    override fun getPreviewFilter(): Filter {
        // The setArg calls act on the object returned by filter.copy(), not on filter itself.
        // Rotation 0.1 and -0.4, view_scale 2.1 and intensity 20 set the preview's pose and
        // strength.
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
            setArg("intensity", 20f)
        }
    }
}
