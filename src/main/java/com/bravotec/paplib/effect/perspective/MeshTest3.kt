/*
 * Builds the "Mesh T3" effect on HeightMapTriangleSurfaceTest3, which draws a height-map triangle
 * surface from the model's preFilter and takes a 25f blur of that input as source2. createFilter
 * sets the surface's starting values (black color1, zero thickness and glow) and registers the
 * blur as the ref "blur". init routes model names to the surface or, for blur and depth, to that
 * ref. It then binds the rotation, shape-pan and window gestures. getPreviewFilter hands back a
 * tilted, zoomed copy with intensity raised to 20.
 */
package com.bravotec.paplib.effect.perspective

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.perspective.HeightMapTriangleSurfaceTest3
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class MeshTest3(model: Model) : DynamicEffectType("Mesh T3", Generator{createFilter(model)},
        Parameters.INTENSITY_RELATIVE,
        Parameters.REFLECTIVITY,
        Parameters.GLOW,
        Parameters.SMOOTHING,
        Parameters.NORMAL_SMOOTHING,
        Parameters.THICKNESS,
        Parameters.VIEW_ANGLE,
        Parameters.DEPTH_MAP2,
        Parameters.BACKGROUND_IMAGE,
        Parameters.ASPECT_RATIO,
        Parameters.COLOR1A,
        Parameters.OBJECT_COLOR,
        Parameters.COLOR_SCHEME,
        Parameters.SOURCE_COLOR,
        Parameters.SPECULAR,
        Parameters.RESOLUTION_AS_COUNT,
        Parameters.BACKGROUND_MODE_EXT,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {

    companion object {
        private fun createFilter(model: Model): Filter {
            val blur = DynamicEffectType.makeBlur(model, model.preFilter, 25f)

            val filter = HeightMapTriangleSurfaceTest3.create(model.preFilter,0f,0f,1f, 5.0f, 50.0f)

            // Feeding the blur as source2 gives the surface both the raw preFilter and its blurred
            // version.
            filter.setArg("source2", blur)
            filter.setArg("color1", Color.BLACK)
            filter.setArg("thickness", 0.0f)
            filter.setArg("glow", 0.0f)
            // init reaches the blur through this name, so renaming it here breaks the "blur" and
            // "depth" routes.
            filter.addRef("blur", blur)

            return filter
        }
    }

    init {
        applySetRefAction(model, "source", "this")
        // These two names target the blur ref; every other name below targets the surface.
        applySetRefAction(model, "blur", "blur")
        applySetRefAction(model, "depth", "blur")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "specular", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "gamma", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "shadows", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        // Shape pan below scales this same "model_scale", so both modes share one zoom value.
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        // Rotation is the gesture mode passed to addChecked here.
        addChecked("modelRotation")

        setPro()
    }

    // Intensity 20 joins the tilt and zoom, and all four values are set on the copy that is
    // returned.
    override fun getPreviewFilter(): Filter {
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
            setArg("intensity", 20.0f)
        }
    }

}
