/*
 * Defines the Color Offset effect as a dynamic effect with two colour layers, each with its own
 * position and scale. Gestures start on the first pair. While the effect is applied, toggling
 * either colour button re-routes translation and scaling to that colour's pair, and cancelling
 * detaches both toggle actions.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.gui.ToggleAction
import com.bravotec.gui.ToolbarToggleColorButton
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class ColorOffsetGL(
        model: Model,
        fragment: FragmentMain
) : DynamicEffectType(
        "Color Offset",
        {
            // default colors: opaque cyan and opaque magenta
            com.bravotec.paplib.filter.color.ColorOffsetGL.create(model.preFilter,
                    0f, -16711681, -65281,
                    -.015f, .01f, 1f, .01f, -.01f, 1f)
        },
        Utils.VIGNETTING,
        Utils.BLUR,
        Utils.COLOR1A,
        Utils.COLOR2A,
        "moveAndScaleShape") {

    init {
        // This Runnable attaches one ToggleAction to each colour button. Each action ignores its
        // view and checked arguments, so toggling the button either way re-routes gestures to that
        // colour's pair.
        applyAction(Runnable {
            val activatePan1 = ToggleAction { view, checked ->
                add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
                        "x1", "y1",
                        "scale1", false, false)
            }
            setToggleActionOnColorButton(fragment, Utils.COLOR1A, activatePan1)

            val activatePan2 = ToggleAction { view, checked ->
                add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
                        "x2", "y2",
                        "scale2", false, false)
            }
            setToggleActionOnColorButton(fragment, Utils.COLOR2A, activatePan2)
        })

        // Passes null for both buttons under the same key that was used when the actions were
        // attached.
        cancelAction(Runnable {
            setToggleActionOnColorButton(fragment, Utils.COLOR1A, null)
            setToggleActionOnColorButton(fragment, Utils.COLOR2A, null)
        })

        // Until a colour button is toggled, gestures drive the first colour's x1, y1 and scale1.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x1", "y1", "scale1", false, false)

        applySetRefAction(model, "intensity",
                "this")

        applySetRefAction(model, "blur",
                "this")

        applySetRefAction(model, "vignetting",
                "this")

        applySetRefAction(model, "color",
                "this")

        addChecked("moveAndScaleShape")
    }

    // Returns silently if no view group is registered under name. The activation button must be a
    // ToolbarToggleColorButton or null, because any other type makes the cast throw
    // ClassCastException.
    fun setToggleActionOnColorButton(fragment: FragmentMain, name: String, action: ToggleAction?) {
        val group = (fragment.functionalViewGroups[name])
                ?: return
        val button = group.activationButton
        (button as ToolbarToggleColorButton?)?.setExtraToggleAction("delegate_change", action)
    }
}
