/*
 * Defines the "Rectangle Tiles" effect without a locus. It extends DynamicEffectType, which
 * receives no model or fragment, so the model is used only inside the filter lambda and in the
 * applySetRefAction calls. The init block passes six parameter names to applySetRefAction and adds
 * one Window translation and one Window scaling over the model_* names. It then checks
 * "moveAndScale", the only move-and-scale name the effect declares.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class RectTilesGL(model: Model) :
    DynamicEffectType(
        "Rectangle Tiles",
        { com.bravotec.paplib.filter.mirror.RectTilesGL.create(model.preFilter, 10.0f, 10.0f, 10.0f) },
        Utils.INTENSITY,
        Utils.DISTORTION,
        Utils.PIXELATION,
        Utils.MODEL_ANGLE_NAMED_ANGLE,
        Utils.SUB_ASPECT_RATIO,
        Utils.VIEW_ANGLE, Utils.PERSPECTIVE,
        "moveAndScale") {

    init {
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "pixelation", "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")

        // specific delegations for this effect (move and scale)
        add2xTranslation(FragmentMain.DelegationMode.Window,
            "model_x", "model_y", true, "model_scale", "model_angle")

        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)

        addChecked("moveAndScale")

    }
}
