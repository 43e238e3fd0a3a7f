/*
 * Defines a "Metaballs 3D" effect whose generator returns a perspective.MetaballsGL filter built
 * on the model's pre-filter, with no arguments changed after creation. The parameter constants and
 * three mode names go to DynamicEffectType. The init block binds every listed argument name to the
 * effect itself, maps the ModelRotation, ScaleAndPanShape and Window gestures onto rotation, model
 * and view arguments, checks moveAndScaleShape and calls setPro. The preview copy gets a fixed
 * rotation and view scale but keeps the current intensity.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.BACKGROUND_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.COUNT_1_32
import com.bravotec.paplib.ui.Parameters.Utils.GLOW_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY
import com.bravotec.paplib.ui.Parameters.Utils.OBJECT_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.REFLECTIVITY
import com.bravotec.paplib.ui.Parameters.Utils.THICKNESS
import com.bravotec.paplib.ui.Parameters.Utils.VIEW_ANGLE
import com.bravotec.util.Generator

class MetaballsGL(model: Model) : DynamicEffectType("Metaballs 3D",
        Generator  {
            /**
             * The filter class is fully qualified because it has the same simple name as this
             * effect class, so an import would clash.
             */
            com.bravotec.paplib.filter.perspective.MetaballsGL.create(model.preFilter, 0f, 0f, 1f)
        },
        INTENSITY,
        REFLECTIVITY,
        COUNT_1_32,
        Parameters.Utils.REGULARITY,
        Parameters.Utils.RANDOMSEED,
        THICKNESS,
        Parameters.Utils.BACKGROUND_MODE,
        VIEW_ANGLE,
        ASPECT_RATIO,
        OBJECT_COLOR,
        GLOW_COLOR,
        BACKGROUND_COLOR,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation"
) {

    init {
        // Every ref here targets "this", because the generator registers no extra named filter.
        this.applySetRefAction(model, "source", "this")
        this.applySetRefAction(model, "count", "this")
        this.applySetRefAction(model, "intensity", "this")
        this.applySetRefAction(model, "regularity", "this")
        this.applySetRefAction(model, "random", "this")
        this.applySetRefAction(model, "thickness", "this")
        this.applySetRefAction(model, "reflectivity", "this")
        this.applySetRefAction(model, "background", "this")
        this.applySetRefAction(model, "phase", "this")
        this.applySetRefAction(model, "aspect_ratio", "this")
        this.applySetRefAction(model, "color", "this")
        this.add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        this.addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf<String>("model_scale"), true)
        // Unlike the MeshTest4 version, this ScaleAndPanShape translation also passes false and
        // model_scale. That matches the extra-argument pattern of the Window line, which passes
        // true and view_scale.
        this.add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y"
                , false, "model_scale")
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf<String>("model_scale"), true)
        this.add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        this.addScaling(FragmentMain.DelegationMode.Window, arrayOf<String>("view_scale"), true)
        // moveAndScaleShape, not modelRotation, is the mode checked here.
        this.addChecked("moveAndScaleShape")

        this.setPro()
    }

    override val previewFilter: Filter
        get() {
            // filter!! throws if no filter exists yet. Only rotation_x, rotation_y and view_scale
            // are overridden on the copy.
            val previewFilter = filter!!.copy()
            previewFilter.setArg("rotation_x", 0.1f)
            previewFilter.setArg("rotation_y", -0.4f)
            previewFilter.setArg("view_scale", 2.1f)
            return previewFilter
        }
}
