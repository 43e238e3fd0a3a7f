/*
 * Defines the Mandelbrot C effect type. It has the same factory arguments, model bindings and
 * delegation mapping as Mandelbrot A, plus two color parameter entries and a binding for color.
 * Window and ScaleAndPanShape share the seven translation keys and model_scale, while Offset moves
 * the texture keys.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.Delegation4DTranslation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils

class MandelbrotSmoothGL(model: Model) : DynamicEffectType(
"Mandelbrot C",
{ com.bravotec.paplib.filter.fractal.MandelbrotSmoothGL.create(model.preFilter, 20, 20, 2f, -0.25f, 0f, 2f, 0f, 0f) },
Utils.COUNT_1_10000, Utils.POWER, Utils.JULIANESS, Utils.OFFSET1D,
Utils.COLOR1A_PRO, Utils.COLOR2A_PRO,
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

        // Among the Mandelbrot effects, color is bound only here, matching the COLOR1A_PRO and
        // COLOR2A_PRO entries in the parameter list.
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "count", "this")

        // Window view
        addTranslation(DelegationMode.Window, Delegation4DTranslation("model_x", "model_y", "offset_x", "offset_y", true, "model_scale", "model_angle", "transition", 0.015707964f, 0.0f))

        // Shape
        addTranslation(DelegationMode.ScaleAndPanShape, Delegation4DTranslation("model_x", "model_y", "offset_x", "offset_y", true, "model_scale", "model_angle", "transition", 0.015707964f, 1.5707964f))

        // Tex
        addTranslation(DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        addScaling(DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(DelegationMode.Offset, arrayOf("tex_scale"), true)
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        addChecked("moveAndScale")
        setPro()
    }
}
