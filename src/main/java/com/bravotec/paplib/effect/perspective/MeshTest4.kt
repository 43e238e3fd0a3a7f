/*
 * Defines the "Mesh T4" dynamic effect. Its generator builds a HeightMapTriangleSurfaceTest4
 * filter from the model's pre-filter and passes it a blurred filter of that same pre-filter as a
 * second source. The parameter constants and the three quoted mode names go to DynamicEffectType
 * together with the generator. The init block then runs after the base constructor. It binds
 * argument names either to the effect itself or to the blur filter, maps three gesture delegation
 * modes onto argument pairs, checks modelRotation and calls setPro. The preview getter applies a
 * fixed camera, view scale and intensity to a copy of the current filter.
 */
package com.bravotec.paplib.effect.perspective

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.perspective.HeightMapTriangleSurfaceTest4
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.BACKGROUND_IMAGE
import com.bravotec.paplib.ui.Parameters.Utils.BACKGROUND_MODE_EXT
import com.bravotec.paplib.ui.Parameters.Utils.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils.COLOR_SCHEME
import com.bravotec.paplib.ui.Parameters.Utils.DEPTH_MAP2
import com.bravotec.paplib.ui.Parameters.Utils.GLOW
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils.NORMAL_SMOOTHING
import com.bravotec.paplib.ui.Parameters.Utils.OBJECT_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.REFLECTIVITY
import com.bravotec.paplib.ui.Parameters.Utils.RESOLUTION_AS_COUNT
import com.bravotec.paplib.ui.Parameters.Utils.SMOOTHING
import com.bravotec.paplib.ui.Parameters.Utils.SOURCE_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.SPECULAR
import com.bravotec.paplib.ui.Parameters.Utils.THICKNESS
import com.bravotec.paplib.ui.Parameters.Utils.VIEW_ANGLE
import com.bravotec.util.Generator

class MeshTest4(model: Model) : DynamicEffectType("Mesh T4",
        Generator {
            /**
             * The blur and the mesh both start from model.preFilter. The lambda reads that
             * property each time the generator runs, not when the effect is constructed.
             */
            val blur = DynamicEffectType.makeBlur(model, model.preFilter, 25f)

            val mesh = HeightMapTriangleSurfaceTest4.create(model.preFilter, 0f, 0f, 1f, 5f, 50f)
            /**
             * The blur filter object itself, not a value taken from it, is passed as source2.
             */
            mesh.setArg("source2", blur)
            mesh.setArg("color1", Color.BLACK)
            /**
             * Thickness and glow start at 0, although THICKNESS and GLOW are still offered in the
             * parameter list below.
             */
            mesh.setArg("thickness", 0f)
            mesh.setArg("glow" , 0f)
            /**
             * This registers the blur under the name "blur". The applySetRefAction calls in init
             * that target "blur" use the same string, so renaming one side means renaming the
             * other.
             */
            mesh.addRef("blur", blur)
            return@Generator mesh
        },
        INTENSITY_RELATIVE,
        REFLECTIVITY,
        GLOW,
        SMOOTHING,
        NORMAL_SMOOTHING,
        THICKNESS,
        VIEW_ANGLE,
        DEPTH_MAP2,
        BACKGROUND_IMAGE,
        ASPECT_RATIO,
        COLOR1A,
        OBJECT_COLOR,
        COLOR_SCHEME,
        SOURCE_COLOR,
        SPECULAR,
        RESOLUTION_AS_COUNT,
        BACKGROUND_MODE_EXT,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation"
) {

    init {
        // Every ref targets "this" except "blur" and "depth". Those two target the filter that the
        // generator registered with addRef.
        this.applySetRefAction(model, "source", "this")
        this.applySetRefAction(model, "blur", "blur")
        this.applySetRefAction(model, "depth", "blur")
        this.applySetRefAction(model, "intensity", "this")
        this.applySetRefAction(model, "background", "this")
        this.applySetRefAction(model, "color_scheme", "this")
        this.applySetRefAction(model, "color", "this")
        this.applySetRefAction(model, "specular", "this")
        this.applySetRefAction(model, "count", "this")
        this.applySetRefAction(model, "gamma", "this")
        this.applySetRefAction(model, "phase", "this")
        this.applySetRefAction(model, "thickness", "this")
        this.applySetRefAction(model, "reflectivity", "this")
        this.applySetRefAction(model, "glow", "this")
        this.applySetRefAction(model, "shadows", "this")
        this.applySetRefAction(model, "aspect_ratio", "this")
        // Each delegation mode gets one translation pair and one scaling. ModelRotation and
        // ScaleAndPanShape both scale model_scale, so both modes change the same argument.
        this.add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        this.addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        this.add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        this.add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        this.addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        // modelRotation is one of the three mode names passed to the constructor.
        this.addChecked("modelRotation")

        this.setPro()
    }

    override val previewFilter: Filter

        get() {
            // filter!! throws a NullPointerException if no filter exists yet. The fixed values go
            // on the returned copy, not on filter itself: rotation 0.1 and -0.4, view scale 2.1,
            // intensity 20.
            val previewFilter = filter!!.copy()
            previewFilter.setArg("rotation_x", 0.1f)
            previewFilter.setArg("rotation_y", -0.4f)
            previewFilter.setArg("view_scale", 2.1f)
            previewFilter.setArg("intensity", 20f)
            return previewFilter
        }
}
