/*
 * Locus variant of the hex kaleidoscope: it also takes the FragmentMain, adds LOCUS_MODE_WITH_CD
 * and a third mode name, moveAndScaleLocus, and binds perspective where HexKaleidoscopeGL binds
 * aspect_ratio. Delegation wiring matches HexKaleidoscopeGL, and init makes no setPro call. Init
 * runs after the LocusEffectType constructor, so the base exists before these calls.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class HexKaleidoscopeWithLocusGL(model: Model, fragment: FragmentMain) :
        LocusEffectType(model, fragment,
                "Hex Kaleidoscope",
                { com.bravotec.paplib.filter.mirror.HexKaleidoscopeWithLocusGL.create(model.preFilter, 3f) },
                Parameters.Utils.TEX_ANGLE, Parameters.Utils.MODEL_ANGLE, Parameters.Utils.PERSPECTIVE,
                Parameters.Utils.OFFSET1D, Parameters.Utils.LOCUS_MODE_WITH_CD,
                "moveAndScale", "moveAndScaleShape", "moveAndScaleLocus"
        ) {

    init {
        // Action setup
        applySetRefAction(model, "angle",       "this")
        applySetRefAction(model, "phase",       "this")
        applySetRefAction(model, "perspective", "this")
        applySetRefAction(model, "offset",      "this")

        // Delegations setup
        this.addTranslation(FragmentMain.DelegationMode.Window,
                DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle")
                        .setTranslationMultipliers(2f, 2f) as EffectType.Delegation)

        this.addXTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale", 3f)

        // Both scaling registrations pass a single-element name array: model_scale for Window and
        // tex_scale for ScaleAndPanShape. These are the same scale names given to the translations
        // above.
        this.addScaling(FragmentMain.DelegationMode.Window,           arrayOf("model_scale"), true)
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("tex_scale"),   true)

        this.addChecked("moveAndScaleShape")
    }
}
