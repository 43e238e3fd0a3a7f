/*
 * Defines the "Reflective Mesh" effect. Its generator builds a HeightMapTriangleSurface over the
 * model's preFilter and feeds it, as a second source, a blur that makeBlur produces from the same
 * preFilter with 25f. The blur is also registered under the ref name "blur", which matches the
 * target that init uses for the blur and depth ref actions. All other parameters target the mesh
 * filter itself through "this". Gestures map as in the other perspective effects here, and
 * getPreviewFilter returns a posed copy.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.perspective.HeightMapTriangleSurface
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class ReflectiveMesh(model: Model) : DynamicEffectType(// Reflective mesh
        "Reflective Mesh",
        Generator {
            /**
             * The blur and the mesh both read model.preFilter, so source3 receives the unblurred
             * input and source2 receives the blurred one.
             */
            val blur = DynamicEffectType.makeBlur(model, model.preFilter, 25f)
            /**
             * The apply block presets starting values, such as rotation_y -1.7 and model_y 0.2.
             * The gesture mappings in init also write these same argument names.
             */
            val filter = HeightMapTriangleSurface.create(model.preFilter, 0f, 0f, 1f, 5f, 30f).apply {
                setArg("source2", blur)
                setArg("source3", model.preFilter)
                setArg("reflectivity", 13f)
                setArg("color3", 0xff000000.toInt())
                setArg("rotation_y", -1.7f)
                setArg("model_y", 0.2f)
                setArg("glow", 5f)
                setArg("thickness", 4f)
                // Registers the blur filter under "blur", the name targeted by the blur and depth
                // ref actions in init.
                addRef("blur", blur)
            }
            filter
        },
        Parameters.Utils.INTENSITY_RELATIVE,
        Parameters.Utils.REFLECTIVITY,
        Parameters.Utils.GLOW,
        Parameters.Utils.SMOOTHING,
        Parameters.Utils.NORMAL_SMOOTHING,
        Parameters.Utils.THICKNESS,
        Parameters.Utils.VIEW_ANGLE,
        Parameters.Utils.DEPTH_MAP2,
        Parameters.Utils.BACKGROUND_IMAGE,
        Parameters.Utils.ASPECT_RATIO,
        Parameters.Utils.COLOR1A,
        Parameters.Utils.OBJECT_COLOR,
        Parameters.Utils.SOURCE_COLOR,
        Parameters.Utils.SPECULAR,
        Parameters.Utils.RESOLUTION_AS_COUNT,
        Parameters.Utils.BACKGROUND_MODE_EXT,

        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {

    init {
        applySetRefAction(model, "source", "this")
        // Only these two parameters target the blur ref. Every other ref action in this block
        // targets "this".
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
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        addChecked("modelRotation")

        setPro()
    }

    // Sets a fixed pose on filter.copy(). Its rotation_y of -0.4 replaces the -1.7 that the
    // generator presets.
    override fun getPreviewFilter(): Filter {
        val filter = filter.copy()
        filter.setArg("rotation_x", 0.1f)
        filter.setArg("rotation_y", -0.4f)
        filter.setArg("view_scale", 2.1f)
        filter.setArg("intensity", 20f)
        return filter
    }

}
