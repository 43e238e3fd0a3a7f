/*
 * Describes the Transparent Cube 3D effect, a perspective filter built from the model's pre-filter
 * and marked pro. It offers relative intensity and dampening, view angle and aspect ratio
 * controls. Its init binds model references by name and maps three gesture modes to filter
 * arguments, and getPreviewFilter returns a posed copy of the filter.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class AvgCubeGL(model: Model) : DynamicEffectType(
        "Transparent Cube 3D",
        Generator { com.bravotec.paplib.filter.perspective.AvgCubeGL.create(model.preFilter, 0f, 0f, 1f, 5f) },
        Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.DAMPENING_RELATIVE, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale", "moveAndScaleShape", "modelRotation") {
    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // ModelRotation and ScaleAndPanShape both scale the same model_scale argument, so scaling
        // in either mode changes one shared value; only their translation pairs differ.
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, "model_scale", referential = true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_scale", referential = true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, scale = "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, "view_scale", referential = true)
        addChecked("modelRotation")
        setPro()
    }

    override fun getPreviewFilter(): Filter? {
        val previewFilter = filter.copy()
        // The preview pose is written to the copy rather than to filter, and intensity is set to
        // 20 here, which the opaque cube's preview does not do.
        previewFilter.setArg("rotation_x", 0.1f)
        previewFilter.setArg("rotation_y", -0.4f)
        previewFilter.setArg("view_scale", 2.1f)
        previewFilter.setArg("intensity", 20f)
        return previewFilter
    }
}
