/*
 * Defines the "Triangle Kaleidoscope" effect without a locus, building its filter from
 * model.preFilter and 3f. The init block passes four parameter names to applySetRefAction. Window
 * mode gets a rotating translation over the model_* names with both multipliers at 2, and
 * ScaleAndPanShape mode gets a translation over the tex_* names. Both modes also get scaling, and
 * "moveAndScaleShape" is checked.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class TriangleKaleidoscopeGL(model: Model) :
    DynamicEffectType(
        "Triangle Kaleidoscope",
        { -> com.bravotec.paplib.filter.mirror.TriangleKaleidoscopeGL.create(model.preFilter, 3f) },
        Utils.TEX_ANGLE,
        Utils.MODEL_ANGLE,
        Utils.PERSPECTIVE,
        Utils.OFFSET1D,
        Utils.ASPECT_RATIO,
        "moveAndScale", "moveAndScaleShape") {

    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "offset", "this")

        // specific delegations for this effect (move and scale)
        addTranslation(FragmentMain.DelegationMode.Window,
            DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle")
            .setTranslationMultipliers(2f, 2f) as EffectType.Delegation
        )

        // addXTranslation passes an extra last argument of 3f, whereas the rectangle, quad and
        // multi effects call add2xTranslation for their model_* or tex_* names.
        addXTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
            "tex_x", "tex_y", true, "tex_scale", 3f)

        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("tex_scale"), true)

        addChecked("moveAndScaleShape")
    }
}
