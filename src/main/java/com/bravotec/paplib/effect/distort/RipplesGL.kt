/*
 * Defines the "Ripples" effect type. The generator creates the ripples filter from the pre-filter
 * with six starting values. The init block binds the count, intensity and dampening references,
 * one for each of the three descriptors. It then adds window translation and scaling on model_x,
 * model_y and model_scale and checks "moveAndScale".
 */
package com.bravotec.paplib.effect.distort

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_10000
import com.bravotec.paplib.ui.Parameters.Utils_2.DAMPENING_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.util.Generator

class RipplesGL(model: Model) : DynamicEffectType(
    "Ripples",
    Generator {
        /**
         * The name is written out in full because the effect class and the filter class share the
         * name RipplesGL.
         */
        com.bravotec.paplib.filter.distort.RipplesGL.create(
            model.preFilter,
            0.0f, 0.0f, 0.75f, 20.0f, 20.0f, 50.0f
        )
    },
    INTENSITY_RELATIVE, DAMPENING_RELATIVE, COUNT_1_10000,
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"))
        addChecked("moveAndScale")
    }
}
