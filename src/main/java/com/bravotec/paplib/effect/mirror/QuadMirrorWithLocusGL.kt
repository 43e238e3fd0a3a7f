/*
 * Defines the "Quad Mirror" locus effect, with only the MODEL_ANGLE and LOCUS_MODE_WITH_CD
 * descriptors; its filter lambda passes model.preFilter and 1f. The init block passes only "phase"
 * to applySetRefAction. It then adds the same Window and ScaleAndPanShape translation and scaling
 * delegations as the multi kaleidoscope effect and checks "moveAndScaleShape".
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class QuadMirrorWithLocusGL(model: Model, fragment: FragmentMain) :
    LocusEffectType(
        model,
        fragment,
        "Quad Mirror",
        { com.bravotec.paplib.filter.mirror.QuadMirrorWithLocusGL.create(model.preFilter, 1f) },
        Utils.MODEL_ANGLE, Utils.LOCUS_MODE_WITH_CD,
        "moveAndScale", "moveAndScaleShape", "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "phase", "this")

        // specific delegations for this effect (move and scale)
        addTranslation(FragmentMain.DelegationMode.Window,
            DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle")
                .setTranslationMultipliers(2f, 2f) as EffectType.Delegation
        )

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
            "tex_x", "tex_y", true, "tex_scale")

        // Window scaling acts on model_scale and ScaleAndPanShape scaling on tex_scale, the same
        // scale names the two translation delegations above use.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("tex_scale"), true)

        addChecked("moveAndScaleShape")
    }
}
