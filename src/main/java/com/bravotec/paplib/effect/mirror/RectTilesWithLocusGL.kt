/*
 * Locus version of the rectangle tiles effect, using the same filter arguments (10, 10, 10) and
 * descriptors as RectTilesGL plus LOCUS_MODE_WITH_CD, and also declaring "moveAndScaleLocus". The
 * init block passes seven parameter names to applySetRefAction, including "perspective". It then
 * adds translation and scaling for Window mode only, over the model_* names.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class RectTilesWithLocusGL(model: Model, fragment: FragmentMain) :
    LocusEffectType(
        model,
        fragment,
        "Rectangle Tiles",
        { com.bravotec.paplib.filter.mirror.RectTilesWithLocusGL.create(model.preFilter, 10.0f, 10.0f, 10.0f) },
        Utils.INTENSITY,
        Utils.DISTORTION,
        Utils.PIXELATION,
        Utils.MODEL_ANGLE_NAMED_ANGLE,
        Utils.SUB_ASPECT_RATIO,
        Utils.VIEW_ANGLE, Utils.PERSPECTIVE, Utils.LOCUS_MODE_WITH_CD,
        "moveAndScale", "moveAndScaleLocus") {

    init {
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "pixelation", "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "perspective", "this")

        // specific delegations for this effect (move and scale)
        add2xTranslation(FragmentMain.DelegationMode.Window,
            "model_x", "model_y", true, "model_scale", "model_angle")

        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)

        // This effect has no ScaleAndPanShape delegation and declares no "moveAndScaleShape" name,
        // and "moveAndScale" is the name checked.
        addChecked("moveAndScale")

    }
}
