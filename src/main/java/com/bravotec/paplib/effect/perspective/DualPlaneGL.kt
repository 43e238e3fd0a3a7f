/*
 * Describes the Double Plane effect, which uses the same Background3DGL filter as the cube map but
 * selects it with the DOUBLE_PLANE constant. It adds a COLOR1A control and a color reference. Its
 * gesture wiring and preview pose match the cube map's, and only the filter constant, the colour
 * control and the colour binding set the two apart.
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

class DualPlaneGL(model: Model) : DynamicEffectType(
        "Double Plane",
        Generator { Background3DGL.create(model.preFilter, Constants.DOUBLE_PLANE, 0f, 0f, 1f) },
        Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale", "modelRotation") {
    override fun getPreviewFilter(): Filter? {
        val previewFilter = filter.copy()
        // Uses the same preview pose as the other perspective effects, rotation 0.1 and -0.4 with
        // view_scale 2.1, and applies it only to the copy.
        previewFilter.setArg("rotation_x", 0.1f)
        previewFilter.setArg("rotation_y", -0.4f)
        previewFilter.setArg("view_scale", 2.1f)
        return previewFilter
    }

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        // As in the cube map, both rotation and window modes scale view_scale, and addChecked
        // below names modelRotation.
        addScaling(FragmentMain.DelegationMode.ModelRotation, "view_scale", referential = true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, scale = "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, "view_scale", referential = true)
        addChecked("modelRotation")
    }
}
