/*
 * Locus variant of Hex Tiles: it keeps the same 10f, 10f, 10f filter arguments and parameter list,
 * adds LOCUS_MODE_WITH_CD and moveAndScaleLocus as a second mode name, and passes the FragmentMain
 * to LocusEffectType. Init binds seven model references, one more than HexTilesGL (perspective),
 * and wires the same Window-only translation and scaling; it does not call setPro.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class HexTilesWithLocusGL(model: Model, fragment: FragmentMain) :
        LocusEffectType(model, fragment,
                "Hex Tiles",
                { com.bravotec.paplib.filter.mirror.HexTilesWithLocusGL.create(model.preFilter, 10f, 10f, 10f)},
                Parameters.Utils.INTENSITY, Parameters.Utils.DISTORTION, Parameters.Utils.PIXELATION,
                Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils.VIEW_ANGLE, Parameters.Utils.PERSPECTIVE,
                Parameters.Utils.LOCUS_MODE_WITH_CD,
                "moveAndScale", "moveAndScaleLocus"
        ) {

    init {
        // Action setup
        applySetRefAction(model, "distortion",       "this")
        applySetRefAction(model, "intensity",        "this")
        applySetRefAction(model, "pixelation",       "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")
        applySetRefAction(model, "angle",            "this")
        applySetRefAction(model, "phase",            "this")
        applySetRefAction(model, "perspective",      "this")

        // Delegations setup
        this.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        this.addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)

        // moveAndScale is checked rather than moveAndScaleLocus; it is the only mode that has
        // delegations registered in this init.
        this.addChecked("moveAndScale")
    }
}
