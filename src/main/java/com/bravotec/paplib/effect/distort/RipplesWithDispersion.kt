/*
 * Defines a second effect also titled "Ripples" that builds the dispersion variant of the ripples
 * filter. It uses the same six starting values and the same gestures as RipplesGL. The filter
 * takes one extra value of 15, and the effect adds the DISPERSION descriptor and the dispersion
 * reference. The four bound references pair one-to-one with the four descriptors.
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_10000
import com.bravotec.paplib.ui.Parameters.Utils_2.DAMPENING_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.DISPERSION
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.util.Generator

class RipplesWithDispersion(model: Model) :
    DynamicEffectType(
        "Ripples",
        Generator { com.bravotec.paplib.filter.distort.RipplesWithDispersion.create(model.preFilter, 0.0f, 0.0f, 0.75f, 20.0f, 20.0f, 50.0f, 15.0f) },
        INTENSITY_RELATIVE,
        DISPERSION,
        DAMPENING_RELATIVE,
        COUNT_1_10000,
        "moveAndScale"
    ) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "dispersion", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        // As in RipplesGL, translation and scaling are added without a flag or scale key.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
    }
}
