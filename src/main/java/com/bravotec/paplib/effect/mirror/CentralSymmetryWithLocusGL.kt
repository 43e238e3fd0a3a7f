/*
 * Builds the "Point Symmetry" locus effect from a mirror filter supplied through a lambda,
 * parameter descriptors and three move-and-scale mode names. Its init binds four model references
 * to this effect, registers Window and ScaleAndPanShape delegations and marks moveAndScaleShape
 * checked. Kotlin runs init only after the LocusEffectType constructor, so every call there works
 * on an already built base.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * The filter factory is given 1f and pi/4 (about 0.785 rad), and it is only handed over as a
 * lambda, so this class never calls it itself.
 */
class CentralSymmetryWithLocusGL(model: Model, fragment: FragmentMain) :
        LocusEffectType(model, fragment,
                "Point Symmetry",
                { com.bravotec.paplib.filter.mirror.CentralSymmetryWithLocusGL.create(model.preFilter, 1f, (Math.PI/4).toFloat()) },
                Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils.THICKNESS,
                Parameters.Utils.COLOR1A, Parameters.Utils.LOCUS_MODE_WITH_CD,
                "moveAndScale", "moveAndScaleShape", "moveAndScaleLocus"
        ) {

    init {
        // Action setup
        applySetRefAction(model, "phase",     "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "color",     "this")
        applySetRefAction(model, "angle",     "this")

        // Delegations setup
        this.addTranslation(FragmentMain.DelegationMode.Window,
                DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle")
                        .setTranslationMultipliers(2f, 2f) as EffectType.Delegation)

        // Shape panning uses add2xTranslation over tex_x/tex_y with tex_scale. Window mode instead
        // uses the rotation-aware delegation, with translation multipliers of 2 on both axes.
        this.add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale")

        this.addScaling(FragmentMain.DelegationMode.Window,               arrayOf("model_scale"), true)
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape,     arrayOf("tex_scale"),   true)

        this.addChecked("moveAndScaleShape")
    }
}
