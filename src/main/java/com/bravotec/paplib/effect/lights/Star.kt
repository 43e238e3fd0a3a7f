/*
 * Configures the star effect with a generator for the color package's Star filter and seven
 * parameter descriptors, among them balance, power and COUNT_1_10. Like the spot light effect it
 * creates one CircularManipulator on the fragment's object layer view for the x, y and scale
 * references, starting it on apply and stopping it on cancel, then sets the HEIGHT2 picture
 * referential, links eight model references and registers shape-mode translation and scaling.
 */
package com.bravotec.paplib.effect.lights

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator
import com.bravotec.util.Generator

class Star(
    model: Model,
    fragment: FragmentMain
) : DynamicEffectType(
    "Star",
    Generator {
        com.bravotec.paplib.filter.color.Star.Companion.create(
            model.preFilter, 1f, Color.rgb(121, 173, 236), 50f, 0.8f
        )
    },
    Parameters.Utils.INTENSITY,
    Parameters.Utils.BALANCE,
    Parameters.Utils.POWER,
    Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.Utils.REGULARITY,
    Parameters.Utils.COUNT_1_10,
    Parameters.Utils.COLOR1A,
    "moveAndScaleShape"
) {

    init {
        val manipulator = CircularManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y", "model_scale")
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })

        setPictureReferential(PictureReferential.HEIGHT2)

        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "power", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "phase", "this")
        add2xTranslationAndScaling(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            "model_x",
            "model_y",
            "model_scale",
            false,
            false
        )
        // Unlike the spot light effect, no setPro call follows the check key.
        addChecked("moveAndScaleShape")
    }
}
