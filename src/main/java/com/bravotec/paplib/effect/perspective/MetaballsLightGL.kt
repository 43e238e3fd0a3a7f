/*
 * Defines a "Metaballs 3D" effect backed by the perspective.MetaballsLightGL filter, created from
 * the model's pre-filter with no arguments changed afterwards. It is set up like MetaballsGL, but
 * its parameter list omits the count and background-mode entries that MetaballsGL has. The init
 * block binds every listed argument to the effect itself, maps rotation, model and view gestures,
 * checks moveAndScaleShape and calls setPro. A preview getter returns a copy of the filter with a
 * fixed camera.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.BACKGROUND_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.GLOW_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY
import com.bravotec.paplib.ui.Parameters.Utils.OBJECT_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.REFLECTIVITY
import com.bravotec.paplib.ui.Parameters.Utils.THICKNESS
import com.bravotec.paplib.ui.Parameters.Utils.VIEW_ANGLE
import com.bravotec.util.Generator

class MetaballsLightGL(model: Model) : DynamicEffectType("Metaballs 3D",
        Generator {
            /**
             * The filter class is fully qualified because its simple name equals this effect
             * class's name.
             */
            com.bravotec.paplib.filter.perspective.MetaballsLightGL.create(model.preFilter, 0f, 0f, 1f)
        },
        INTENSITY,
        REFLECTIVITY,
        Parameters.Utils.REGULARITY,
        Parameters.Utils.RANDOMSEED,
        THICKNESS,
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
        // Every ref targets "this", because the generator registers no other named filter.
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
        this.addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        // The ScaleAndPanShape translation passes false and model_scale, mirroring the Window
        // line's true and view_scale.
        this.add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", false, "model_scale")
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        this.add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        this.addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        // The checked mode is moveAndScaleShape, one of the three names given to the constructor.
        this.addChecked("moveAndScaleShape")

        this.setPro()
    }

    override val previewFilter: Filter
        get() {
            // filter!! throws when no filter exists. The copy gets rotation 0.1 and -0.4 and view
            // scale 2.1, and intensity is left unchanged.
            val previewFilter = filter!!.copy()
            previewFilter.setArg("rotation_x", 0.1f)
            previewFilter.setArg("rotation_y", -0.4f)
            previewFilter.setArg("view_scale", 2.1f)
            return previewFilter
        }
}
