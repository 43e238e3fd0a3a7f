/*
 * Defines the Mandelbrot B effect type: a lambda builds the continuous Mandelbrot filter over
 * model.preFilter, init binds model values to it, and each DelegationMode gets the argument keys
 * its gestures move. Window and ScaleAndPanShape both drive the same seven keys through
 * Delegation4DTranslation and both scale model_scale, so the two modes change one shared set of
 * values; Offset alone moves the texture keys.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.Delegation4DTranslation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils

class MandelbrotContinuousGL(model: Model) : DynamicEffectType(
"Mandelbrot B",
{ com.bravotec.paplib.filter.fractal.MandelbrotContinuousGL.create(model.preFilter, 20, 2f, -0.25f, 0f, 2f, 0.0f) },
Utils.COUNT_1_10000, Utils.INTENSITY_RELATIVE, Utils.POWER, Utils.JULIANESS,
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
        addScaling(DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(DelegationMode.Offset, arrayOf("tex_scale"), true)
        // Window and ScaleAndPanShape both scale model_scale, so zooming in either mode changes
        // the same value.
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        addChecked("moveAndScale")
        setPro()
    }
}
