/*
 * Defines the "Julia A" effect on a MandelbrotGL filter from model.preFilter. Its create call
 * takes two integer arguments (20, 50) and an extra 0f compared with the continuous variant. The
 * parameter list has OFFSET1D, and init registers the same seven ref actions, the same 4D and
 * Offset translations, and the same per-mode scalings as JuliaContinuousGL.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.Delegation4DTranslation
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.fractal.MandelbrotGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator
import kotlin.math.PI

class JuliaGL(model: Model)
    : DynamicEffectType("Julia A",
        Generator<Filter> {
            /**
             * MandelbrotGL is used for the Julia effect; these create arguments set the starting
             * state of each generated filter.
             */
            MandelbrotGL.create(model.preFilter, 20, 50, 2.0f, -0.8f, 0.156f, 2f, 0f, 100f) },
        Parameters.Utils_2.COUNT_1_10000, Parameters.Utils_2.POWER,Parameters.Utils_2.JULIANESS, Parameters.Utils_2.OFFSET1D, Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.PERSPECTIVE, Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale","moveAndScaleShape", "offset") {
    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "transition", "this")
        applySetRefAction(model, "offset", "this")
        applySetRefAction(model, "power", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "count", "this")
        // The step argument 0.5·π/100 ≈ 0.015708 is shared by both 4D translations. Window passes
        // 0 as the final argument.
        addTranslation(FragmentMain.DelegationMode.Window,
                Delegation4DTranslation("model_x",
                        "model_y",
                        "offset_x",
                        "offset_y",
                        true,
                        "model_scale",
                        "model_angle",
                        "transition",
                        0.5f * PI.toFloat() / 100f, 0f))
        // Only the last argument changes from the Window call: 0.5·π ≈ 1.5708.
        addTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
                Delegation4DTranslation("model_x",
                        "model_y",
                        "offset_x",
                        "offset_y",
                        true,
                        "model_scale",
                        "model_angle",
                        "transition",
                        0.5f * PI.toFloat() / 100f, 0.5f * PI.toFloat()))
        // In Offset mode the drag targets tex_x/tex_y with tex_scale, so the texture can be moved
        // independently of the fractal's model and offset keys.
        addTranslation(FragmentMain.DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        // Scaling is registered per mode. Window and ScaleAndPanShape both scale model_scale;
        // Offset scales tex_scale.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("tex_scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
