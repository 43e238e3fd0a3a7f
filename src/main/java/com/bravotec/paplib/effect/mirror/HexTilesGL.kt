/*
 * Configures the "Hex Tiles" effect, whose filter factory receives model.preFilter and three
 * values of 10f, along with six parameter descriptors and the single mode moveAndScale. Its init
 * binds six model references, registers only Window-mode delegations and marks moveAndScale
 * checked before calling setPro.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class HexTilesGL(model: Model) :
        DynamicEffectType(
                "Hex Tiles",
                { com.bravotec.paplib.filter.mirror.HexTilesGL.create(model.preFilter, 10f, 10f, 10f)},
                Parameters.Utils.INTENSITY, Parameters.Utils.DISTORTION, Parameters.Utils.PIXELATION,
                Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils.VIEW_ANGLE, Parameters.Utils.PERSPECTIVE,
                "moveAndScale"
        ) {

    init {
        // Action setup
        applySetRefAction(model, "distortion",   "this")
        applySetRefAction(model, "angle",        "this")
        applySetRefAction(model, "phase",        "this")
        applySetRefAction(model, "intensity",    "this")
        applySetRefAction(model, "pixelation",   "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")

        // Delegations setup
        this.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        // Translation goes straight through add2xTranslation with model_angle passed after
        // model_scale, so no separate DelegationTranslationWithRotation object is built here.
        this.addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)

        this.addChecked("moveAndScale")

        this.setPro()
    }
}
