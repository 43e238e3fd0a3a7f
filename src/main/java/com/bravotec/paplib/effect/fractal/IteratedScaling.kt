/*
 * Defines the "Scaled Mosaic" effect on the fractal IteratedScaling filter. The generator creates
 * the filter from model.preFilter. init calls applySetRefAction for phase, aspect ratio, intensity
 * and count, then binds Window-mode translation and scaling to the view_* keys.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class IteratedScaling(model: Model)
    : DynamicEffectType("Scaled Mosaic",
        Generator<Filter> { com.bravotec.paplib.filter.fractal.IteratedScaling.create(model.preFilter, 0f, 0f, 1f, 7f) },
        Parameters.Utils_2.COUNT_1_1000, Parameters.Utils_2.VIEW_ANGLE,"moveAndScale") {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "count", "this")
        // Here view_x/view_y, view_scale and view_angle are used rather than model_* keys, so the
        // gesture moves the view and leaves the model position keys untouched.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("moveAndScale")
    }
}
