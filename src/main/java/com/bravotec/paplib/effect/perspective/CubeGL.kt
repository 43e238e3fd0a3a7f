/*
 * Describes the opaque Cube 3D effect, whose filter comes from the model's pre-filter with three
 * fixed arguments and whose controls add reflectivity, background mode and three colours. It
 * shares the transparent cube's gesture mapping, but moveAndScaleShape is the mode passed to
 * addChecked and setPro is not called. getPreviewFilter does not depend on init; it only poses a
 * copy of the current filter.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class CubeGL(model: Model) : DynamicEffectType(
        "Cube 3D",
        Generator { com.bravotec.paplib.filter.perspective.CubeGL.create(model.preFilter, 0f, 0f, 1f) },
        Parameters.Utils_2.INTENSITY, Parameters.Utils_2.REFLECTIVITY, Parameters.Utils_2.BACKGROUND_MODE, Parameters.Utils_2.VIEW_ANGLE,
        Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.OBJECT_COLOR, Parameters.Utils_2.GLOW_COLOR, Parameters.Utils_2.BACKGROUND_COLOR,
        "moveAndScale", "moveAndScaleShape", "modelRotation") {
    // Returns filter.copy() with rotation set to 0.1 and -0.4 and view_scale set to 2.1, while
    // intensity stays at whatever value the copy holds.
    override fun getPreviewFilter(): Filter? {
        val previewFilter = filter.copy()
        previewFilter.setArg("rotation_x", 0.1f)
        previewFilter.setArg("rotation_y", -0.4f)
        previewFilter.setArg("view_scale", 2.1f)
        return previewFilter
    }

    init {
        // This block is declared after getPreviewFilter, but it still runs during construction, so
        // all of these bindings are in place once the object has been built.
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, "model_scale", referential = true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_scale", referential = true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, scale = "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, "view_scale", referential = true)
        addChecked("moveAndScaleShape")
    }
}
