/*
 * Defines the Mandelbrot A effect type in the same way as Mandelbrot B: a lambda builds the filter
 * over model.preFilter, and init binds model values and maps Window and ScaleAndPanShape onto one
 * shared Delegation4DTranslation key set. Offset moves only tex_x, tex_y and tex_scale.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.Delegation4DTranslation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils

/**
 * Compared with Mandelbrot B, the factory passes two leading integers (20, 20) and one more
 * trailing float. The parameter list also carries OFFSET1D in place of INTENSITY_RELATIVE,
 * although intensity is still bound below.
 */
class MandelbrotGL(model: Model) : DynamicEffectType(
"Mandelbrot A",
{ com.bravotec.paplib.filter.fractal.MandelbrotGL.create(model.preFilter, 20, 20, 2f, -0.25f, 0f, 2f, 0f, 0f) },
Utils.COUNT_1_10000, Utils.POWER, Utils.JULIANESS, Utils.OFFSET1D,
Utils.MODEL_ANGLE, Utils.PERSPECTIVE, Utils.ASPECT_RATIO,
"moveAndScale", "moveAndScaleShape", "offset") {
    init {
        // Model
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "transition", "this")
        applySetRefAction(model, "offset", "this")
        applySetRefAction(model, "power", "this")
        applySetRefAction(model, "phase", "this")

        applySetRefAction(model, "count", "this")

        // Window view
        addTranslation(DelegationMode.Window, Delegation4DTranslation("model_x", "model_y", "offset_x", "offset_y", true, "model_scale", "model_angle", "transition", 0.015707964f, 0.0f))

        // Shape
        addTranslation(DelegationMode.ScaleAndPanShape, Delegation4DTranslation("model_x", "model_y", "offset_x", "offset_y", true, "model_scale", "model_angle", "transition", 0.015707964f, 1.5707964f))

        // Tex
        addTranslation(DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        // Both the Window and ScaleAndPanShape modes scale model_scale, matching the shared keys
        // of their two translations.
        addScaling(DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(DelegationMode.Offset, arrayOf("tex_scale"), true)
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        addChecked("moveAndScale")
        setPro()
    }
}
