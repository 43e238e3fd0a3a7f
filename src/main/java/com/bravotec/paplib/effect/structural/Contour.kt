/*
 * Defines a locus-based "Contour" effect. Its factory blurs the model's pre-filter output, feeds
 * both images into a contour filter with white and black colors, and registers the blur under
 * "adjust". The init block then wires count, color and thickness to the filter itself and the blur
 * parameter to that "adjust" reference, before marking the effect pro.
 */
package com.bravotec.paplib.effect.structural

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Contour(model: Model, fragment: FragmentMain) :
    LocusEffectType(
        model,
        fragment,
        "Contour",
        {
            val blur = DynamicEffectType.makeBlur(model, model.preFilter, 5f)
            val filter = com.bravotec.paplib.filter.structural.Contour.create(
                model.preFilter,
                blur,
                10,
                Color.WHITE,
                Color.BLACK
            )
            /**
             * Registering the blur under this name lets the "blur" parameter reach it in init.
             */
            filter.addRef("adjust", blur)
            filter
        },
        Parameters.Utils.COUNT_1_100,
        Parameters.Utils.SMOOTHING,
        Parameters.Utils.THICKNESS,
        Parameters.Utils.LOCUS_MODE_WITH_CD,
        Parameters.Utils.COLOR1A_PRO,
        Parameters.Utils.COLOR2A_PRO,
        "moveAndScaleLocus"
    ) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "blur", "adjust")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "thickness", "this")
        addChecked("moveAndScaleLocus")
        setPro()
    }
}
