/*
 * Defines the "Ruler" locus effect around a RulerGL filter, with mode, count, length, thickness,
 * glow, color and angle descriptors plus the locus mode. Init links seven model properties,
 * including "phase", to this effect, then binds translation and scaling to ScaleAndPanShape and
 * checks "moveAndScaleShape".
 */
package com.bravotec.paplib.effect.shape

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.shapes.RulerGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.ScaleAndPanShape
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_1000
import com.bravotec.paplib.ui.Parameters.Utils_2.GLOW
import com.bravotec.paplib.ui.Parameters.Utils_2.LENGTH
import com.bravotec.paplib.ui.Parameters.Utils_2.LOCUS_MODE_WITH_CD
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODE_0_35
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS

/**
 * 0xFF00FF00 is 4278255360, above Int.MAX_VALUE, so Kotlin types the literal as Long, and toInt()
 * keeps its low 32 bits as a negative Int for create.
 */
class Ruler(model: Model, fragment: FragmentMain) :
    LocusEffectType(
        model,
        fragment,
        "Ruler",
        { RulerGL.create(model.preFilter, 0xFF00FF00.toInt()) },
        MODE_0_35,
        COUNT_1_1000,
        LENGTH,
        THICKNESS,
        GLOW,
        COLOR1A,
        MODEL_ANGLE_NAMED_ANGLE,
        LOCUS_MODE_WITH_CD,
        "moveAndScaleShape",
        "moveAndScaleLocus"
    ) {

    init {
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "length", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")

        // The keys follow the same order as Orrery's: the shape key first, then the locus key.
        add2xTranslation(ScaleAndPanShape, "model_x", "model_y")
        addScaling(ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")
    }
}
