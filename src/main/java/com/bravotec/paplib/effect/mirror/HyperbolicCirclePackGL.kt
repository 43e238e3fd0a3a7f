/*
 * Configures the "Hyperbolic Circles" effect with a filter factory that takes only
 * model.preFilter, five parameter descriptors and three mode names, the third being offset. Init
 * binds six model references, then registers delegations for three modes: Window, ScaleAndPanShape
 * and Offset. It then checks moveAndScaleShape and calls setPro. Init runs after the
 * DynamicEffectType constructor, so the base state is in place first.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class HyperbolicCirclePackGL(model: Model) :
        DynamicEffectType(
                "Hyperbolic Circles",
                { com.bravotec.paplib.filter.mirror.HyperbolicCirclePackGL.create(model.preFilter)},
                Parameters.Utils.MODEL_ANGLE, Parameters.Utils.TEX_ANGLE, Parameters.Utils.THICKNESS,
                Parameters.Utils.VARIABILITY, Parameters.Utils.ASPECT_RATIO,
                "moveAndScale", "moveAndScaleShape", "offset"
        ) {

    init {
        // Action setup
        applySetRefAction(model, "angle",        "this")
        applySetRefAction(model, "phase",        "this")
        applySetRefAction(model, "offset",       "this")
        applySetRefAction(model, "thickness",    "this")
        applySetRefAction(model, "variability",  "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // Delegations setup
        this.addTranslation(FragmentMain.DelegationMode.Window,
                DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle")
                        .setTranslationMultipliers(2f, 2f) as EffectType.Delegation)

        this.addXTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale", 3f)

        // Offset mode gets a translation over offset_x/offset_y with no scale name passed. Unlike
        // Window and ScaleAndPanShape, it has no matching addScaling call below.
        this.add2xTranslation(FragmentMain.DelegationMode.Offset,          "offset_x", "offset_y", true)

        this.addScaling(FragmentMain.DelegationMode.Window,            arrayOf("model_scale"), true)
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape,  arrayOf("tex_scale"),   true)

        this.addChecked("moveAndScaleShape")

        this.setPro()
    }
}
