/*
 * Defines the "Sphere Map" effect, which uses "modelRotation" instead of "offset" as its second
 * mode name. The init block binds five model keys, including "source". Dragging in ModelRotation
 * mode feeds rotation_x and rotation_y. Window mode pans view_x and view_y. getPreviewFilter
 * overrides the preview with fixed rotation and zoom values.
 */
package com.bravotec.paplib.effect.polar

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

public class SphereMapGL(model: Model) :
    DynamicEffectType(
        "Sphere Map",
        {
            com.bravotec.paplib.filter.polar.SphereMapGL.create(
                model.preFilter,
                0f,
                0f,
                1f
            )
        },
        Parameters.Utils_2.COUNT_1_100, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale", "modelRotation"
    ) {
    init {
        // Set up action for updating the model
        applySetRefAction(model, "source", "this")

        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // Action to update model rotation and view scale values
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        // ModelRotation and Window scaling both write "view_scale", so a pinch in either mode
        // changes the same zoom.
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("view_scale"), true)

        // Action to update window scale and translation values
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        // Must name the same mode as the base constructor's "modelRotation", since this type
        // registers no "offset" handlers.
        addChecked("modelRotation")

        setPro()
    }

    // The args are set on getFilter().copy() rather than on getFilter() itself. The preview
    // therefore always shows rotation (0.1, -0.4) at scale 2.1, whatever the user has set.
    public override fun getPreviewFilter(): Filter {
        val filter: Filter = getFilter().copy()
        filter.setArg("rotation_x", 0.1f)
        filter.setArg("rotation_y", -0.4f)
        filter.setArg("view_scale", 2.1f)
        return filter
    }
}
