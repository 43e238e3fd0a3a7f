/*
 * Describes the Cube Map effect: a Background3DGL filter, selected by the BOX_MAP constant and
 * built from the model's pre-filter, with only view angle and aspect ratio controls. Its init
 * binds model references and maps the rotation and window gestures; there is no shape pan mode,
 * which matches the absence of moveAndScaleShape from its action names.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.constants.Constants
import com.bravotec.paplib.filter.perspective.Background3DGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class CubeMapGL(model: Model) : DynamicEffectType(
        "Cube Map",
        Generator { Background3DGL.create(model.preFilter, Constants.BOX_MAP, 0f, 0f, 1f) },
        Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale", "modelRotation") {
    override fun getPreviewFilter(): Filter? {
        val previewFilter = filter.copy()
        previewFilter.setArg("rotation_x", 0.1f)
        previewFilter.setArg("rotation_y", -0.4f)
        previewFilter.setArg("view_scale", 2.1f)
        return previewFilter
    }

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        // In rotation mode, scaling drives view_scale rather than a model scale, so rotation mode
        // and window mode both resize the same view argument.
        addScaling(FragmentMain.DelegationMode.ModelRotation, "view_scale", referential = true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, scale = "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, "view_scale", referential = true)
        addChecked("modelRotation")
    }
}
