/*
 * Builds a three-color colorize effect whose filter factory uses the model's pre-filter with red,
 * green and blue plus fixed numeric settings, and exposes intensity, saturation and three color
 * parameters. Init creates three circular manipulators on the fragment's object layer, each tied
 * to its own x, y and scale property triple. Applying the effect starts all three and hooks each
 * color button so that toggling it sends pan and pinch gestures to that color's shape. Cancelling
 * stops the manipulators and removes the hooks. Until a button is toggled, gestures go to the
 * first shape.
 */
package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.gui.ToggleAction
import com.bravotec.gui.ToolbarToggleColorButton
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator

class TriColorizeGL(model: Model, fragment: FragmentMain) : DynamicEffectType(
    "Tri-colorize",
    {
        com.bravotec.paplib.filter.color.TriColorizeGL.create(
            model.preFilter,
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            75F,
            50F,
            0.3f,
            -0.3f,
            1f,
            -0.3f,
            -0.3f,
            1f,
            0f,
            0.5f,
            1.0f
        )
    },
    Parameters.INTENSITY,
    Parameters.SATURATION,
    Parameters.COLOR1A,
    Parameters.COLOR2A,
    Parameters.COLOR3A,
    "moveAndScaleShape"
) {
    init {
        // Each manipulator edits a separate triple on this effect: shape 1 uses x1/y1/scale1,
        // shape 2 uses x2/y2/scale2 and shape 3 uses x3/y3/scale3.
        val manip1 = CircularManipulator(fragment.objectLayerView2, this, "this", "x1", "y1", "scale1")
        val manip2 = CircularManipulator(fragment.objectLayerView2, this, "this", "x2", "y2", "scale2")
        val manip3 = CircularManipulator(fragment.objectLayerView2, this, "this", "x3", "y3", "scale3")

        // While active, each color button moves and scales its own shape
        applyAction {
            manip1.start()
            manip2.start()
            manip3.start()
            // When color button 1 is toggled, two-finger translation and scaling are registered
            // again on x1/y1/scale1, so later gestures move and resize that shape; buttons 2 and 3
            // do the same for their own triples.
            setToggleActionOnColorButton(fragment, Parameters.COLOR1A,
                ToggleAction { _, _ ->
                    add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x1", "y1", "scale1", false, false)
                })
            setToggleActionOnColorButton(fragment, Parameters.COLOR2A,
                ToggleAction { _, _ ->
                    add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x2", "y2", "scale2", false, false)
                })
            setToggleActionOnColorButton(fragment, Parameters.COLOR3A,
                ToggleAction { _, _ ->
                    add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x3", "y3", "scale3", false, false)
                })
        }
        cancelAction {
            manip1.stop()
            manip2.stop()
            manip3.stop()
            // Passing null for the "delegate_change" extra action means that, once the effect is
            // cancelled, the color buttons stop redirecting gestures.
            setToggleActionOnColorButton(fragment, Parameters.COLOR1A, null)
            setToggleActionOnColorButton(fragment, Parameters.COLOR2A, null)
            setToggleActionOnColorButton(fragment, Parameters.COLOR3A, null)
        }

        setPictureReferential(PictureReferential.HEIGHT2)
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "color", "this")

        // Sets the default gesture target to the first shape, before any color button has been
        // toggled.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x1", "y1", "scale1", false, false)
        // Uses the same "moveAndScaleShape" string that is passed as the last constructor
        // argument.
        addChecked("moveAndScaleShape")
    }

    fun setToggleActionOnColorButton(
        fragment: FragmentMain,
        name: String,
        action: ToggleAction?
    ) {
        // If the named parameter has no view group or no activation button, nothing happens. The
        // cast requires the button to be a ToolbarToggleColorButton, and any other type throws
        // ClassCastException.
        fragment.functionalViewGroups[name]?.activationButton?.let {
            (it as ToolbarToggleColorButton).setExtraToggleAction("delegate_change", action)
        }
    }
}
