/*
 * Defines the KIFS effect type: the superclass gets a name, a lambda that builds the filter over
 * model.preFilter, parameter entries and three mode names, while init binds model values with
 * applySetRefAction and maps each DelegationMode to the argument keys its gestures drive.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils

class KIFS(model: Model) : DynamicEffectType(
"KIFS",
{ com.bravotec.paplib.filter.fractal.KIFS.create(model.preFilter, 5, 5, 1f, 0f, 0f, 2f, 0f) },
Utils.COUNT_1_10, Utils.VIEW_ANGLE, Utils.TEX_ANGLE, Utils.THICKNESS, Utils.ASPECT_RATIO, Utils.COLOR1A,
"moveAndScale", "moveAndScaleShape", "offset") {
    init {
        // Model
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "transition", "this")
        applySetRefAction(model, "offset", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "power", "this")
        applySetRefAction(model, "phase", "this")

        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")

        // Window view
        add2xTranslation(DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        // Window mode pans view_x and view_y and scales view_scale, the same key given to the
        // translation above, so panning and zooming in this mode both act on the view keys.
        addScaling(DelegationMode.Window, arrayOf("view_scale"), true)

        // Shape
        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"))

        // Tex
        addTranslation(DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        addScaling(DelegationMode.Offset, arrayOf("tex_scale"), true)
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        // Here the checked name is offset, one of the three mode names passed to the constructor,
        // while the Mandelbrot effects check moveAndScale instead.
        addChecked("offset")
        setPro()
    }
}
