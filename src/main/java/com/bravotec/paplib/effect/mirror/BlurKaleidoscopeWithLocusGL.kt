/*
 * Sets up the Blur Kaleidoscope over a locus. Its gesture mapping matches BlurKaleidoscopeGL
 * exactly. It differs in four ways: it passes the model and fragment to the locus supertype, takes
 * the LOCUS_MODE_WITH_CD control in place of ASPECT_RATIO, adds the moveAndScaleLocus mode, and
 * changes which arguments are bound.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class BlurKaleidoscopeWithLocusGL : LocusEffectType {

    constructor(model: Model, fragment: FragmentMain) : super(model, fragment,
            "Blur Kaleidoscope",
            { model.preFilter.let { com.bravotec.paplib.filter.mirror.BlurKaleidoscopeWithLocusGL.create(it, 1.25f) } },
            Utils.TEX_ANGLE, Utils.MODEL_ANGLE, Utils.BLUR, Utils.VIGNETTING, Utils.OFFSET1D, Utils.PERSPECTIVE, Utils.LOCUS_MODE_WITH_CD,
            "moveAndScale", "moveAndScaleShape", "moveAndScaleLocus") {

        // Unlike BlurKaleidoscopeGL, this binds perspective and does not bind aspect_ratio.
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "blur", "this")
        applySetRefAction(model, "vignetting", "this")
        applySetRefAction(model, "offset", "this")
        applySetRefAction(model, "perspective", "this")

        addTranslation(FragmentMain.DelegationMode.Window, DelegationTranslationWithRotation(
                "model_x", "model_y", true , "model_scale", "model_angle")
                .setTranslationMultipliers(2f,2f))
        // Shape-mode drags go to tex_x and tex_y, with tex_scale and 3 passed along, the same
        // values as in BlurKaleidoscopeGL.
        addXTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale", 3f)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("tex_scale"), true)

        addChecked("moveAndScaleShape")
    }

}
