/*
 * Defines the "Voxel Surface" effect. Like HeightMapLightingPreBlurredGL, it feeds a blurred
 * version of the model's pre-filter output to its filter as "source2" and registers it as the
 * "blur" ref. Its filter takes a sixth create argument, 40.0f, and init also maps count, thickness
 * and glow, among others, to "this". The gesture bindings match the height-map effects, and init
 * ends with setPro(). getPreviewFilter returns a copy posed at fixed rotation, zoom and intensity.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class HeightMapPixels(model: Model) : DynamicEffectType(
    "Voxel Surface",
    {
        val source = model.preFilter

        /**
         * This passes 25.0f, against 10.0f in HeightMapLightingPreBlurredGL. The blur is built
         * first because the lambda hands it to the main filter right after creating that filter.
         */
        val blurFilter = DynamicEffectType.makeBlur(model, source, 25.0f)

        val filter3 = com.bravotec.paplib.filter.perspective.HeightMapPixels.create(model.preFilter, 0.0f, 0.0f, 1.0f, 5.0f, 40.0f)
        filter3.setArg("source2", blurFilter)
        /**
         * "blur" here must match the ref name used by the "blur" and "depth" actions in init.
         */
        filter3.addRef("blur", blurFilter)

        filter3
    },
    Parameters.INTENSITY_RELATIVE,
    Parameters.SMOOTHING,
    Parameters.THICKNESS,
    Parameters.COLOR_SCHEME,
    Parameters.VIEW_ANGLE,
    Parameters.DEPTH_MAP2,
    Parameters.BACKGROUND_IMAGE,
    Parameters.ASPECT_RATIO,
    Parameters.OBJECT_COLOR,
    Parameters.SOURCE_COLOR,
    Parameters.SPECULAR,
    Parameters.RESOLUTION_AS_COUNT,
    "moveAndScale",
    "moveAndScaleShape",
    "modelRotation")
{
    init{
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "blur", "blur")
        // The depth argument resolves to the blurred input rather than to "this".
        applySetRefAction(model, "depth", "blur")

        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color_scheme", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "specular", "this")

        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "gamma", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("modelRotation")
        // setPro() runs only after all argument and gesture bindings are in place.
        setPro()
    }

    override fun getPreviewFilter(): Filter
        {
            // copy()!! throws if the copy is null, and the four setArg calls below apply to the
            // returned copy.
            val filter = filter.copy()!!

            filter.setArg("rotation_x", 0.1f)
            filter.setArg("rotation_y", -0.4f)
            filter.setArg("view_scale", 2.1f)

            filter.setArg("intensity", 20.0f)

            return filter
        }
}
