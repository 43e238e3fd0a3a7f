/*
 * Builds a radial color dispersion effect whose on-screen shape is driven by a CircularManipulator
 * on the fragment's object layer, sharing the model_x, model_y and model_scale keys with the
 * pan-and-scale gesture registered in the initializer.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.ColorDispersion2GL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils.DISPERSION
import com.bravotec.paplib.ui.Parameters.Utils.HARDNESS
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.util.CircularManipulator

class ColorDispersion2(model: Model, fragment: FragmentMain) : DynamicEffectType("Radial Color Dispersion", {
    ColorDispersion2GL.create(model.preFilter, 100f, 20f, 65f, 1f)
}, INTENSITY_RELATIVE, DISPERSION, HARDNESS, "moveAndScaleShape") {
    init {
        val manipulator: CircularManipulator = CircularManipulator(fragment.objectLayerView2, this, "this",
            "model_x", "model_y", "model_scale")
        // Apply starts the manipulator and cancel stops it, pairing its lifetime with the effect's
        // apply and cancel cycle.
        applyAction { manipulator.start() }
        cancelAction { manipulator.stop() }
        setPictureReferential(PictureReferential.HEIGHT2)
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "dispersion", "this")
        // Both trailing flags are false, unlike the true flags the Voronoi effect passes.
        add2xTranslationAndScaling(
            DelegationMode.ScaleAndPanShape, "model_x", "model_y", "model_scale",
            false,
            false
        )
        addChecked("moveAndScaleShape")
    }
}
