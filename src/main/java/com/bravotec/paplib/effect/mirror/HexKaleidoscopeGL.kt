/*
 * Sets up the "Hex Kaleidoscope" effect. The constructor hands DynamicEffectType a filter factory
 * over model.preFilter called with 3f, five parameter descriptors and two mode names. Init binds
 * the aspect_ratio, angle, phase and offset references, wires Window and ScaleAndPanShape
 * delegations, checks moveAndScaleShape and finally calls setPro.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class HexKaleidoscopeGL(model: Model) :
        DynamicEffectType(
                "Hex Kaleidoscope",
                { com.bravotec.paplib.filter.mirror.HexKaleidoscopeGL.create(model.preFilter, 3f) },
                Parameters.Utils.TEX_ANGLE, Parameters.Utils.MODEL_ANGLE, Parameters.Utils.PERSPECTIVE,
                Parameters.Utils.OFFSET1D, Parameters.Utils.ASPECT_RATIO,
                "moveAndScale", "moveAndScaleShape"
        ) {

    init {
        // Action setup
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "angle",        "this")
        applySetRefAction(model, "phase",        "this")
        applySetRefAction(model, "offset",       "this")

        // Delegations setup
        this.addTranslation(FragmentMain.DelegationMode.Window,
                DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle")
                        .setTranslationMultipliers(2f, 2f) as EffectType.Delegation
        )
        // Window translation wraps model_x/model_y in a rotation-aware delegation with multipliers
        // of 2 on both axes. The shape pan here instead passes an explicit 3f factor to
        // addXTranslation.
        this.addXTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale", 3f)

        this.addScaling(FragmentMain.DelegationMode.Window,           arrayOf("model_scale"), true)
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("tex_scale"),   true)

        this.addChecked("moveAndScaleShape")

        this.setPro()
    }
}
