/*
 * Defines a dynamic "Moebius Map" effect that wraps the perspective Moebius-map filter and offers
 * a fixed list of UI parameters plus three extra names. The generator builds the filter on demand
 * from the model's pre-filter. The init block then ties the effect's arguments to "this" and maps
 * each delegation mode's gestures onto its own translation and scaling arguments.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class MoebiusMap(model: Model) : DynamicEffectType("Moebius Map",
        object : Generator<Filter> {
            /**
             * Each eval builds a new filter from whatever model.preFilter holds at that moment,
             * with rx 0, ry π/2 (about 1.5708) and view scale 1.
             */
            override fun eval(): Filter =
                    com.bravotec.paplib.filter.perspective.MoebiusMap.create(model.preFilter, 0f, (Math.PI / 2).toFloat(), 1f)
        },
        Parameters.RADIUS,
        Parameters.COUNT_1_100,
        Parameters.BACKGROUND_MODE,
        Parameters.BLEND,
        Parameters.VIEW_ANGLE,
        Parameters.TEX_ANGLE,
        Parameters.ASPECT_RATIO,
        Parameters.COLOR1A_PRO,
        "moveAndScale", "offset", "modelRotation") {
    init {
        // Each listed argument name is passed with "this"; names missing from this list get no
        // such call.
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "blend", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")

        // Every mode pairs a two-axis drag with a scaling gesture, and both scalings use
        // deltaParameter = true. ModelRotation and ScaleAndPanShape both scale the same
        // model_scale argument.
        add2xTranslation(DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(DelegationMode.ModelRotation, *arrayOf("model_scale"), deltaParameter = true)
        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, *arrayOf("model_scale"), deltaParameter = true)
        // Offset and Window also pass their scale argument to the translation, but with opposite
        // boolean flags.
        add2xTranslation(DelegationMode.Offset, "tex_x", "tex_y", false, "tex_scale")
        addScaling(DelegationMode.Offset, *arrayOf("tex_scale"), deltaParameter = true)
        add2xTranslation(DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(DelegationMode.Window, *arrayOf("view_scale"), deltaParameter = true)

        // "offset" is one of the three trailing names given to the superclass.
        addChecked("offset")
    }

}
