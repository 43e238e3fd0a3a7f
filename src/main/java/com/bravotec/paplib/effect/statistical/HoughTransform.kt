/*
 * Registers a "Hough Transform" dynamic effect whose filter is built from the model's pre-filter
 * output, exposes an aspect-ratio parameter, and is marked pro.
 */
package com.bravotec.paplib.effect.statistical

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters

class HoughTransform(model: Model) :
    DynamicEffectType(
        "Hough Transform",
        {
            val blur = model.preFilter
            com.bravotec.paplib.filter.statistical.HoughTransform.create(blur)
        },
        Parameters.Utils.ASPECT_RATIO) {
    init {
        applySetRefAction(model, "aspect_ratio", "this")
        setPro()
    }
}
