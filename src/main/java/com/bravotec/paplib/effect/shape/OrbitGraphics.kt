/*
 * Defines the "Orrery" effect on LocusEffectType, which, unlike DynamicEffectType, also takes the
 * model, the fragment and two keys, "moveAndScaleShape" and "moveAndScaleLocus". Init links eight
 * model properties to this effect, binds translation and scaling to ScaleAndPanShape, and then
 * checks the shape key, not the locus one.
 */
package com.bravotec.paplib.effect.shape

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.shapes.OrbitGraphicsGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.ScaleAndPanShape
import com.bravotec.paplib.ui.Parameters.Utils_2.ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A_PRO
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_10
import com.bravotec.paplib.ui.Parameters.Utils_2.GLOW
import com.bravotec.paplib.ui.Parameters.Utils_2.LOCUS_MODE_WITH_CD
import com.bravotec.paplib.ui.Parameters.Utils_2.RADIUS
import com.bravotec.paplib.ui.Parameters.Utils_2.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS
import com.bravotec.paplib.ui.Parameters.Utils_2.VARIABILITY

/**
 * The factory passes 4 and -1 to OrbitGraphicsGL.create along with model.preFilter; since it is a
 * lambda, the filter is built only when the base calls it.
 */
class OrbitGraphics(model: Model, fragment: FragmentMain) :
    LocusEffectType(
        model,
        fragment,
        "Orrery",
        { OrbitGraphicsGL.create(model.preFilter, 4, -1) },
        COUNT_1_10,
        RADIUS,
        THICKNESS,
        GLOW,
        VARIABILITY,
        RANDOMSEED,
        COLOR1A_PRO,
        ANGLE,
        LOCUS_MODE_WITH_CD,
        "moveAndScaleShape",
        "moveAndScaleLocus"
    ) {

    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")

        // No fourth argument is passed here, so add2xTranslation uses its default, unlike the
        // Window-mode effects, which pass false.
        add2xTranslation(ScaleAndPanShape, "model_x", "model_y")
        addScaling(ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")
    }
}
