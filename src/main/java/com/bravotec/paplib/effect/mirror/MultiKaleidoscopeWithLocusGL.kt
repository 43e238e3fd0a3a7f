/*
 * Defines the "Multi Kaleidoscope" locus effect. The superclass receives the model, the fragment,
 * a display name, a lambda that builds the filter from model.preFilter, the Utils parameter
 * descriptors and three move-and-scale names. The init block calls applySetRefAction for seven
 * parameter names. It then registers translation and scaling delegations for the Window and
 * ScaleAndPanShape modes and marks one move-and-scale name with addChecked.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class MultiKaleidoscopeWithLocusGL(model: Model, fragment: FragmentMain) :
    LocusEffectType(
        model,
        fragment,
        "Multi Kaleidoscope",
        { -> com.bravotec.paplib.filter.mirror.MultiKaleidoscopeWithLocusGL.create(model.preFilter, 6f, 5f).also {
            // The also block sets "blend" to 30 on each filter the lambda builds, before the
            // lambda returns it.
            it.setArg("blend", 30.0f)
        } },
        Utils.COUNT_1_10000,
        Utils.TEX_ANGLE, Utils.VARIABILITY, Utils.RANDOMSEED, Utils.MODEL_ANGLE, Utils.PERSPECTIVE, Utils.BLEND, Utils.LOCUS_MODE_WITH_CD,
        "moveAndScale", "moveAndScaleShape", "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "blend", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "perspective", "this")

        // specific delegations for this effect (move and scale)
        addTranslation(FragmentMain.DelegationMode.Window,
            DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle")
                .setTranslationMultipliers(2f, 2f) as EffectType.Delegation
        )

        // Shape mode uses the add2xTranslation helper over the tex_* names. Window mode above
        // instead uses an explicit rotating delegation with both multipliers at 2.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
            "tex_x", "tex_y", true, "tex_scale")

        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("tex_scale"), true)

        // "moveAndScaleShape" is one of the three names given to the superclass constructor, and
        // it is the one checked here.
        addChecked("moveAndScaleShape")
    }
}
