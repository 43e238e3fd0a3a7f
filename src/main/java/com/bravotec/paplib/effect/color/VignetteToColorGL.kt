/*
 * Defines the "Color" vignette effect: the generator builds a color vignette filter over the
 * model's pre-filter, and intensity, hardness and color are bound to it. An on-screen circular
 * handle and the pan/scale gesture both drive the same model_x, model_y and model_scale values, so
 * those three names must stay identical in both places.
 */
package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator
import com.bravotec.util.Generator

class VignetteToColorGL(model: Model, fragment: FragmentMain) : DynamicEffectType(
        "Color",
        Generator {
            com.bravotec.paplib.filter.color.VignetteToColorGL.create(
                    model.preFilter,
                    50F,
                    Color.rgb(20, 80, 80),
                    0.8f
            )
        },
        Parameters.Utils_2.INTENSITY,
        Parameters.Utils_2.HARDNESS,
        Parameters.Utils_2.COLOR1A,
        "moveAndScaleShape"
) {

    init {
        // The manipulator edits the "this" target through the three model_* names. It is started
        // in applyAction and stopped in cancelAction, so it is active from apply until cancel.
        val manipulator = CircularManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y", "model_scale")
        applyAction {
            manipulator.start()
        }
        cancelAction {
            manipulator.stop()
        }
        pictureReferential = PictureReferential.HEIGHT2

        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color", "this")
        add2xTranslationAndScaling(
                FragmentMain.DelegationMode.ScaleAndPanShape,
                "model_x", "model_y", "model_scale",
                false, false
        )
        addChecked("moveAndScaleShape")
    }

}
