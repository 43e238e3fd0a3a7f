/*
 * Builds the "Mesh" effect: a height-map triangle surface drawn from the model's preFilter, with a
 * blur of that same input fed in as a second source. createFilter makes the blur and the surface,
 * sets their starting arguments and registers the blur under the ref name "blur". init then routes
 * model names either to the surface ("this") or to that ref. Gesture modes for rotation, shape pan
 * and window are bound to their arguments, and getPreviewFilter returns a tilted, zoomed copy at
 * raised intensity.
 */
package com.bravotec.paplib.effect.perspective

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.perspective.HeightMapTriangleSurface
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Mesh(model: Model) : DynamicEffectType("Mesh", Generator{createFilter(model)},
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

            val filter = HeightMapTriangleSurface.create(model.preFilter,0f,0f,1f, 5.0f, 50.0f)

            // source2 receives the blurred input while the surface's own source stays preFilter,
            // so both read the same image.
            filter.setArg("source2", blur)
            filter.setArg("color1", Color.BLACK)
            filter.setArg("thickness", 0.0f)
            filter.setArg("glow", 0.0f)
            // The ref name "blur" is the target string that init uses for the "blur" and "depth"
            // routes.
            filter.addRef("blur", blur)

            return filter
        }
    }

    init {
        applySetRefAction(model, "source", "this")
        // Both the blur and depth names go to the blur ref rather than the surface.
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
        // Rotation and shape pan both scale "model_scale", so a zoom in either mode changes the
        // same value.
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        // Here rotation, not shape pan, is the mode passed to addChecked.
        addChecked("modelRotation")

        setPro()
    }

    // Along with the tilt and zoom, intensity is raised to 20, all on the copy rather than on
    // filter.
    override fun getPreviewFilter(): Filter {
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
            setArg("intensity", 20.0f)
        }
    }

}
