/*
 * Defines the "Statistical Pathing" effect, whose lambda creates the glitch RGBPathing filter from
 * model.preFilter. The init block links intensity, count and phase, binds pan and scale gestures
 * in Window mode, selects "moveAndScale" and calls setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class RGBPathing(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Statistical Pathing", {
    /**
     * The full package name is needed because this class is also called RGBPathing.
     */
    com.bravotec.paplib.filter.glitch.RGBPathing.create(model.preFilter, 5f, 0.1f)
}, Utils.COUNT_1_1000, Utils.INTENSITY_RELATIVE, Utils.ANGLE, Utils.LOCUS_MODE_WITH_CD, "moveAndScaleLocus", "moveAndScale") {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
