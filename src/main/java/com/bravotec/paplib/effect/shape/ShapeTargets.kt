/*
 * Builds the "Targets" effect the same way as the circles one: a deferred factory for the targets
 * filter, a shorter parameter list, key bindings in init, then window-level translation and
 * scaling, ending with setPro().
 */
package com.bravotec.paplib.effect.shape

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class ShapeTargets(model: Model, fragment: FragmentMain) : LocusEffectType(
        model, fragment,
        "Targets",
        { com.bravotec.paplib.filter.shapes.ShapeTargets.create(model.preFilter, 10f, 5f,
                0.75f, Color.CYAN, 60f) },

        Parameters.MODE_0_4095,
        Parameters.THICKNESS,
        Parameters.COLOR1A,
        Parameters.MODEL_ANGLE,
        Parameters.GLOW,
        Parameters.LOCUS_MODE_WITH_CD,

        "moveAndScale",
        "moveAndScaleLocus"
) {
    init {
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "radius", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)
        // The checked key matches the first of the two option names given to the base constructor.
        addChecked("moveAndScale")
        setPro()
    }
}
