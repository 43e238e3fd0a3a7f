/*
 * Defines the "Julia B" effect on a MandelbrotContinuousGL filter created from model.preFilter.
 * init calls applySetRefAction for seven keys. It then registers four-dimensional translations for
 * the model and offset keys in Window and ScaleAndPanShape modes, a texture translation in Offset
 * mode, and scaling in each of the three modes. Window and ScaleAndPanShape differ only in the
 * last Delegation4DTranslation argument.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.Delegation4DTranslation
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.fractal.MandelbrotContinuousGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator
import kotlin.math.PI

class JuliaContinuousGL(model: Model)
    : DynamicEffectType("Julia B",
        Generator<Filter> {
            /**
             * The Julia variant reuses the Mandelbrot continuous filter; the create arguments set
             * its starting state.
             */
            MandelbrotContinuousGL.create(model.preFilter,
                    20, 2.0f, -0.8f, 0.156f, 2f, 100f) },
        Parameters.Utils_2.COUNT_1_10000,Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.POWER,Parameters.Utils_2.JULIANESS, Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.PERSPECTIVE, Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale","moveAndScaleShape", "offset") {
    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "transition", "this")
        applySetRefAction(model, "offset", "this")
        applySetRefAction(model, "power", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "count", "this")
        // The second-to-last argument is 0.5·π/100 ≈ 0.015708; the last is 0 here. Both are passed
        // alongside the "transition" key that applySetRefAction handles above.
        addTranslation(
                FragmentMain.DelegationMode.Window,
                Delegation4DTranslation("model_x",
                        "model_y",
                        "offset_x",
                        "offset_y",
                        true,
                        "model_scale",
                        "model_angle",
                        "transition",
                        0.5f * PI.toFloat() / 100f, 0f
                )
        )
        // This is identical to the Window-mode registration except that the last argument is 0.5·π
        // ≈ 1.5708 instead of 0.
        addTranslation(
                FragmentMain.DelegationMode.ScaleAndPanShape,
                Delegation4DTranslation("model_x",
                        "model_y",
                        "offset_x",
                        "offset_y",
                        true,
                        "model_scale",
                        "model_angle",
                        "transition",
                        0.5f * PI.toFloat() / 100f, 0.5f * PI.toFloat()
                )
        )
        // Offset mode moves only the texture keys, with tex_scale passed along; it leaves model_*
        // and offset_* alone.
        addTranslation(FragmentMain.DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        // Each of the three modes gets its own scaling. Window and ScaleAndPanShape both scale
        // model_scale, and Offset scales tex_scale, matching the keys each mode translates.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("tex_scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
