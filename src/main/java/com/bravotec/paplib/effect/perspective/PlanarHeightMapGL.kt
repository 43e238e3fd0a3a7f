/*
 * Defines the "Topology 3D" effect, whose generator returns a perspective.PlanarHeightMapGL filter
 * built directly on the model's pre-filter. It exposes a short parameter list and binds only six
 * argument names, all to the effect itself. It maps rotation, model and view gestures in the same
 * pattern as MeshTest4, then checks modelRotation and calls setPro. Its preview applies a fixed
 * camera, view scale and intensity to a copy of the filter.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.BACKGROUND_IMAGE
import com.bravotec.paplib.ui.Parameters.Utils.COLOR_SCHEME
import com.bravotec.paplib.ui.Parameters.Utils.COUNT_1_1000
import com.bravotec.paplib.ui.Parameters.Utils.DEPTH_MAP
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils.VIEW_ANGLE
import com.bravotec.util.Generator

class PlanarHeightMapGL(model: Model) : DynamicEffectType("Topology 3D",
        Generator { com.bravotec.paplib.filter.perspective.PlanarHeightMapGL.create(model.preFilter, 0f, 0f, 1f, 30f, 20) },
        INTENSITY_RELATIVE,
        COUNT_1_1000,
        COLOR_SCHEME,
        VIEW_ANGLE,
        DEPTH_MAP,
        BACKGROUND_IMAGE,
        ASPECT_RATIO,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation"
) {

    init {
        // Only these six names are bound, and each targets "this".
        this.applySetRefAction(model, "source", "this")
        this.applySetRefAction(model, "intensity", "this")
        this.applySetRefAction(model, "count", "this")
        this.applySetRefAction(model, "color_scheme", "this")
        this.applySetRefAction(model, "phase", "this")
        this.applySetRefAction(model, "aspect_ratio", "this")

        this.add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        this.addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        this.add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        this.add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        this.addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        this.addChecked("modelRotation")

        this.setPro()
    }

    // This is written as a function override rather than the property getter form used in the
    // other files, but it builds the preview the same way.
    override fun getPreviewFilter(): Filter
        {
            // filter!! throws a NullPointerException when no filter has been created. The values
            // below are set on the copy only.
            val previewFilter = filter!!.copy()
            previewFilter.setArg("rotation_x", 0.1f)
            previewFilter.setArg("rotation_y", -0.4f)
            previewFilter.setArg("view_scale", 2.1f)
            // Like MeshTest4, this preview also forces intensity to 20 on top of the fixed camera.
            previewFilter.setArg("intensity", 20f)
            return previewFilter
        }
}
