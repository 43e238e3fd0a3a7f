/*
 * Defines the "Orbits" locus effect over the ripples filter, using the 1–10000 count range and
 * relative intensity and dampening. Init binds count, color, tolerance, intensity and dampening to
 * the filter.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.IteratedRipplesGL as IteratedRipplesGLFilter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class IteratedRipplesGL(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment,
    shortName = "Orbits",
    create = { IteratedRipplesGLFilter.create(model.preFilter, 0f, 0f, 0.75f, 20f, 20f, 50f) },
    Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.DAMPENING_RELATIVE, Parameters.Utils_2.COUNT_1_10000,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD, "moveAndScale", "moveAndScaleLocus"
) {

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "tolerance", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        // These two gesture calls pass no boolean flag and no extra parameter names, so they rely
        // on the defaults or overloads that add2xTranslation and addScaling declare.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
    }
}
