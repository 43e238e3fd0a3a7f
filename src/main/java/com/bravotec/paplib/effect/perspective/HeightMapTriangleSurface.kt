/*
 * Builds an effect whose filter draws the model's pre-filtered image as a height-map triangle
 * surface, with a blurred version of the same image as a second input. The generator builds a new
 * filter graph on every eval. The init block routes each named parameter either to the main filter
 * or to the blur, and binds gesture modes to argument pairs. The preview changes a copy of the
 * filter with fixed view settings.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class HeightMapTriangleSurface(model: Model) : DynamicEffectType("Triangle Surface", object : Generator<Filter> {
    override fun eval(): Filter {
        val preFilter: Filter = model.preFilter
        val blur = DynamicEffectType.makeBlur(model, preFilter, 25f)
        val filter = com.bravotec.paplib.filter.perspective.HeightMapTriangleSurface.create(preFilter, 0f, 0f, 1f, 5f, 30f)
        // The blur is passed as the "source2" argument and also registered under the ref name
        // "blur", which is the name the init block targets for the blur and depth parameters.
        filter.setArg("source2", blur)
        filter.addRef("blur", blur)
        return filter
    }
}, Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.REFLECTIVITY, Parameters.Utils_2.SMOOTHING,
        Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.DEPTH_MAP2, Parameters.Utils_2.BACKGROUND_IMAGE,
        Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.OBJECT_COLOR, Parameters.Utils_2.SOURCE_COLOR,
        Parameters.Utils_2.SPECULAR, Parameters.Utils_2.RESOLUTION_AS_COUNT,
        "moveAndScale", "moveAndScaleShape", "modelRotation") {

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "blur", "blur")
        // Depth is routed to the blur filter, not to "this", so this control acts on the second
        // source rather than on the main filter.
        applySetRefAction(model, "depth", "blur")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "specular", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "gamma", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        // ModelRotation and ScaleAndPanShape both scale "model_scale" but translate different
        // argument pairs; only the Window translation passes "view_scale" with it.
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("modelRotation")
    }

    override fun getPreviewFilter(): Filter {
        // The fixed settings are applied to the result of copy(), not to the filter returned by
        // getFilter().
        val preview = getFilter().copy()
        preview.setArg("rotation_x", 0.1f)
        preview.setArg("rotation_y", -0.4f)
        preview.setArg("view_scale", 2.1f)
        preview.setArg("intensity", 20f)
        return preview
    }
}
