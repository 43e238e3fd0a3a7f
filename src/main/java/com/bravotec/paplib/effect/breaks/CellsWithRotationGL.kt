/*
 * Registers the square rotation effect using the glitch package's CellsWithRotationGL. Its six
 * fixed floats differ from the cells effect's only in the first, which is 100 instead of 50. Init
 * binds nine arguments to the model and marks the effect pro.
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
class CellsWithRotationGL(model: Model) : DynamicEffectType(
        "Square Rotation",
        Generator{ com.bravotec.paplib.filter.glitch.CellsWithRotationGL.create(model.preFilter, 100.0f, 10.0f, 4.0f, 0.0f, 100.0f, 100.0f) },
        Utils.INTENSITY_RELATIVE,
        Utils.MODEL_ANGLE_NAMED_ANGLE,
        Utils.REGULARITY,
        Utils.RANDOMSEED,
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
        // Window pan and scale both use model_scale, and the constructor's last string matches the
        // key marked checked.
        add2xTranslation(DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
