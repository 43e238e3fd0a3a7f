/*
 * Registers the cells distortion effect, created from the distort package's CellsGL with six fixed
 * starting floats, and binds nine named arguments to the model before enabling windowed move and
 * scale.
 */
package com.bravotec.paplib.effect.breaks

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

/**
 * Displacement map using a grid of noisy cells
 */
class CellsGL(model: Model) : DynamicEffectType(
        "Cells",
        Generator{ com.bravotec.paplib.filter.distort.CellsGL.create(model.preFilter, 50.0f, 10.0f, 4.0f, 0.0f, 100.0f, 100.0f) },
        Utils.INTENSITY_RELATIVE,
        Utils.DISTORTION,
        Utils.MODEL_ANGLE_NAMED_ANGLE,
        Utils.REGULARITY,
        Utils.RANDOMSEED,
        Utils.PIXELATION,
        Utils.PERTURBATION,
        "moveAndScale") {

    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")
        applySetRefAction(model, "pixelation", "this")
        // The translation is given model_scale, the same key the next line scales.
        add2xTranslation(DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
