/*
 * Builds a locus-driven "Scaled Mosaic" effect: it extends LocusEffectType, which also receives
 * the model and fragment, and it adds LOCUS_MODE_WITH_CD and the "moveAndScaleLocus" key. Its init
 * block matches IteratedScaling call for call, so changes to one usually need mirroring in the
 * other.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class IteratedScalingWithLocusGL(model: Model, fragment: FragmentMain)
    : LocusEffectType(model, fragment, "Scaled Mosaic",
        Generator { com.bravotec.paplib.filter.fractal.IteratedScalingWithLocusGL.create(model.preFilter, 0f, 0f, 1f, 7f) },
        Parameters.Utils_2.COUNT_1_1000, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        "moveAndScale", "moveAndScaleLocus") {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("moveAndScale")
    }
}
