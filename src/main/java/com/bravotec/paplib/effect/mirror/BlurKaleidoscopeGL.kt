/*
 * Sets up the Blur Kaleidoscope without a locus. The supertype builds the filter on the model's
 * pre-filter with 1.25, and lists seven parameter controls and two mode names. The body binds six
 * arguments. In Window mode it moves, rotates and scales the model keys, and in ScaleAndPanShape
 * mode it moves and scales the texture keys.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class BlurKaleidoscopeGL : DynamicEffectType {

    constructor(model: Model) : super("Blur Kaleidoscope",
            { model.preFilter.let { com.bravotec.paplib.filter.mirror.BlurKaleidoscopeGL.create(it, 1.25f) } },
            Utils.TEX_ANGLE, Utils.MODEL_ANGLE, Utils.BLUR, Utils.VIGNETTING, Utils.OFFSET1D, Utils.PERSPECTIVE, Utils.ASPECT_RATIO,
            "moveAndScale", "moveAndScaleShape") {

        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "blur", "this")
        applySetRefAction(model, "offset", "this")
        applySetRefAction(model, "vignetting", "this")

        // Window drags go to model_x and model_y through a delegation that is given model_scale
        // and model_angle, with translation multipliers of 2 on both axes.
        addTranslation(FragmentMain.DelegationMode.Window, DelegationTranslationWithRotation(
                "model_x", "model_y", true , "model_scale", "model_angle")
                .setTranslationMultipliers(2f,2f))
        addXTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale", 3f)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("tex_scale"), true)

        addChecked("moveAndScaleShape")
    }
}
