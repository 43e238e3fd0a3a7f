/*
 * Declares the "Truchet Tiles" effect. Its lambda builds the filter-package TruchetGL from white,
 * black, 10f and the integers 2 and 9, and eight descriptors are passed, including LEVELS and
 * TILE_MODE. The init block binds seven model keys, among them "mode" and "count", adds
 * window-mode gestures and calls setPro last.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class TruchetGL(model: Model) : DynamicEffectType("Truchet Tiles", { com.bravotec.paplib.filter.generator.TruchetGL.create(Color.WHITE, Color.BLACK, 10f, 2, 9) }, Parameters.Utils_2.LEVELS, Parameters.Utils_2.TILE_MODE, Parameters.Utils_2.REGULARITY, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.COLOR2A, Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.BALANCE, Parameters.Utils_2.MODEL_ANGLE, "moveAndScale") {
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        // Among these generators, only Lines, Rosace, Rounded Rectangle and Truchet Tiles call
        // setPro.
        setPro()
    }
}
