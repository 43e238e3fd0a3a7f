/*
 * Defines the "Outrun Sun" locus effect: the factory builds the shapes OutrunSun filter with fixed
 * start values and two colors, and init links color, thickness and phase, then binds translation
 * and scaling to ScaleAndPanShape.
 */
package com.bravotec.paplib.effect.shape

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.ScaleAndPanShape
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR2A
import com.bravotec.paplib.ui.Parameters.Utils_2.LOCUS_MODE_WITH_CD
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS

/**
 * Color.argb takes alpha first, so 0xff makes both colors fully opaque; the two trailing keys come
 * in locus-then-shape order, the reverse of Orrery and Ruler, and init checks "moveAndScaleShape".
 */
class OutrunSun(model: Model, fragment: FragmentMain) :
    LocusEffectType(
        model,
        fragment,
        "Outrun Sun",
        { com.bravotec.paplib.filter.shapes.OutrunSun.create(model.preFilter, 50f, 0.35f
            , Color.argb(0xff,0xff,215,0)
            , Color.argb(0xff,255,50,100)) },
        THICKNESS,
        COLOR1A,
        COLOR2A,
        MODEL_ANGLE,
        LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus",
        "moveAndScaleShape"
    ) {

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "phase", "this")

        add2xTranslation(ScaleAndPanShape, "model_x", "model_y")
        addScaling(ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")

    }
}
