/*
 * Defines the "Julia C" effect on a MandelbrotSmoothGL filter. The generator creates the filter,
 * overrides its color1 argument, and returns it. The parameter list adds two colour entries, and
 * init adds a "color" ref action on top of the same seven used by the other Julia effects.
 * Delegation wiring is identical to JuliaGL: 4D translations in Window and ScaleAndPanShape, a
 * texture translation in Offset, and scaling in all three modes.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.Delegation4DTranslation
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.fractal.MandelbrotSmoothGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator
import kotlin.math.PI

class JuliaSmoothGL(model: Model)
    : DynamicEffectType("Julia C", Generator<Filter> {
        /**
         * This uses the same create arguments as JuliaGL, but with the smooth-shaded filter class.
         */
        val prm = MandelbrotSmoothGL.create(model.preFilter, 20, 50, 2.0f, -0.8f, 0.156f, 2f, 0f, 100f)
        /**
         * 0xff000000 exceeds Int.MAX_VALUE, so Kotlin types it as Long. toInt() keeps the low 32
         * bits, giving -16777216. Because this runs inside the generator, every newly generated
         * filter starts with this color1.
         */
        prm.setArg("color1", 0xff000000.toInt())
        /**
         * The lambda's last expression is its result, so the configured filter is what the
         * generator yields.
         */
        prm
    }, Parameters.Utils_2.COUNT_1_10000, Parameters.Utils_2.POWER,Parameters.Utils_2.JULIANESS, Parameters.Utils_2.OFFSET1D, Parameters.Utils_2.COLOR1A_PRO,Parameters.Utils_2.COLOR2A_PRO, Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.PERSPECTIVE, Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale","moveAndScaleShape", "offset") {
    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "transition", "this")
        applySetRefAction(model, "offset", "this")
        applySetRefAction(model, "power", "this")
        applySetRefAction(model, "phase", "this")
        // The "color" ref action accompanies the COLOR1A_PRO and COLOR2A_PRO parameters, which the
        // other Julia variants do not have.
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "count", "this")
        // The step is 0.5·π/100 ≈ 0.015708 and the final argument is 0 in Window mode.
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
        // The final argument 0.5·π ≈ 1.5708 is the only difference from the Window registration.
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
        // Offset mode moves the texture through tex_x/tex_y and tex_scale, separately from the
        // model and offset keys.
        addTranslation(FragmentMain.DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")
        // There is one scaling per mode: model_scale for Window and ScaleAndPanShape, tex_scale
        // for Offset.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("tex_scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
