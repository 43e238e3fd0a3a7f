/*
 * Locus version of the triangle kaleidoscope, with the same filter arguments and delegations as
 * TriangleKaleidoscopeGL. It adds LOCUS_MODE_WITH_CD to the descriptors and "moveAndScaleLocus" to
 * the names, and it leaves out ASPECT_RATIO. Its init block passes "perspective" instead of
 * "aspect_ratio" to applySetRefAction, then adds the Window and ScaleAndPanShape translation and
 * scaling delegations.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class TriangleKaleidoscopeWithLocusGL(model: Model, fragment: FragmentMain) :
    LocusEffectType(
        model,
        fragment,
        "Triangle Kaleidoscope",
        { -> com.bravotec.paplib.filter.mirror.TriangleKaleidoscopeWithLocusGL.create(model.preFilter, 3f) },
        Utils.TEX_ANGLE, Utils.MODEL_ANGLE, Utils.PERSPECTIVE, Utils.OFFSET1D, Utils.LOCUS_MODE_WITH_CD,
        "moveAndScale", "moveAndScaleShape", "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "perspective", "this")
        applySetRefAction(model, "offset", "this")

        // specific delegations for this effect (move and scale)
        addTranslation(FragmentMain.DelegationMode.Window,
            DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle")
                .setTranslationMultipliers(2f, 2f) as EffectType.Delegation
        )

        // As in TriangleKaleidoscopeGL, the shape-mode translation passes an explicit 3f through
        // addXTranslation instead of using add2xTranslation.
        addXTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
            "tex_x", "tex_y", true, "tex_scale", 3f)

        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("tex_scale"), true)

        // Of the three declared names, "moveAndScaleShape" is checked, not "moveAndScaleLocus".
        addChecked("moveAndScaleShape")
    }
}
