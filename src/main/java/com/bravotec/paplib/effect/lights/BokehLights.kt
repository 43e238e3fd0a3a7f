/*
 * Builds a dynamic effect whose generator creates a BokehLightsGL filter over the model's
 * preFilter, with fixed starting values and a light blue as its colour. The init block sets the
 * picture referential, then calls applySetRefAction for each of the six adjustable parameters. It
 * ends by wiring the two-finger gesture and adding the check named "moveAndScaleShape", which is
 * also the last constructor argument.
 */
package com.bravotec.paplib.effect.lights

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.BokehLightsGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Out-of-focus light discs over the picture; dragging and pinching move and scale the area they
 * are spread over (model_x, model_y, model_scale).
 */
class BokehLights(model: Model) : DynamicEffectType("Bokeh",
    Generator { BokehLightsGL.create(model.preFilter, 30f, 15f, Color.rgb(121, 173, 236), 50f, 25f, 1f) },
    Parameters.INTENSITY, Parameters.COUNT_1_100, Parameters.RADIUS, Parameters.RADIUS_VARIABILITY,
    Parameters.REGULARITY, Parameters.COLOR_VARIABILITY, Parameters.COLOR1A, "moveAndScaleShape") {
    init {
        setPictureReferential(PictureReferential.HEIGHT2)

        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "color", "this")
        // The gesture writes model_x, model_y and model_scale. detectAnimatedParameters skips
        // exposed names starting with "model_", so the live preview never animates these three.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", "model_scale",
            false, false)
        addChecked("moveAndScaleShape")
    }
}
