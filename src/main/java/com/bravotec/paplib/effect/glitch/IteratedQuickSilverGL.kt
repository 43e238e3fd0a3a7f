/*
 * Defines the "Gallium" locus effect around the quicksilver filter, created from model.preFilter
 * with one numeric argument. Init binds count, phase, source and intensity to that filter and adds
 * window-mode pan and zoom keyed to model_x, model_y and model_scale.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.IteratedQuicksilverGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class IteratedQuickSilverGL(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment,
    shortName = "Gallium",
    create = { IteratedQuicksilverGL.create(model.preFilter, 15f) },
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.COUNT_1_100,
    Parameters.Utils_2.DISPLACEMENT_FIELD, Parameters.Utils_2.ANGLE,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD,
    "moveAndScaleLocus", "moveAndScale"
) {

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        // addChecked names "moveAndScale", one of the two mode strings given to the superclass,
        // even though that string is listed second here.
        addChecked("moveAndScale")
        setPro()
    }
}
