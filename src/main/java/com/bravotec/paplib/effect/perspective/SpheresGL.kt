/*
 * Defines the "Spheres 3D" effect around the perspective SpheresGL filter, which is created from
 * the model's preFilter. The create call takes three numeric arguments, where the other effects
 * here pass four or five. The init block registers ref actions for count, radius, regularity,
 * random seed and the other listed parameters. It then maps ModelRotation, ScaleAndPanShape and
 * Window gestures to the rotation, model position and view position arguments.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class SpheresGL(model: Model) : DynamicEffectType(
        "Spheres 3D",
        Generator {
            /**
             * The name is fully qualified because the enclosing effect class is also named
             * SpheresGL.
             */
            com.bravotec.paplib.filter.perspective.SpheresGL.create(model.preFilter, 0f, 0f, 1f)
        },
        Parameters.Utils.INTENSITY,
        Parameters.Utils.REFLECTIVITY,
        Parameters.Utils.COUNT_1_32,
        Parameters.Utils.RADIUS,
        Parameters.Utils.BACKGROUND_MODE,
        Parameters.Utils.REGULARITY,
        Parameters.Utils.RANDOMSEED,
        Parameters.Utils.VIEW_ANGLE,

        Parameters.Utils.ASPECT_RATIO,
        Parameters.Utils.OBJECT_COLOR,
        Parameters.Utils.GLOW_COLOR,
        Parameters.Utils.BACKGROUND_COLOR,

        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        // The other 3D effects here name modelRotation, but this effect names moveAndScaleShape
        // instead.
        addChecked("moveAndScaleShape")

        setPro()
    }

    // Sets only rotation and view_scale on filter.copy(). Unlike the other previews here, it
    // leaves intensity at whatever value the copied filter holds.
    override fun getPreviewFilter(): Filter {
        val filter = filter.copy()
        filter.setArg("rotation_x", 0.1f)
        filter.setArg("rotation_y", -0.4f)
        filter.setArg("view_scale", 2.1f)
        return filter
    }
}
