/*
 * Builds a configurable shape vignette: the filter factory picks a single kind of adjustment from
 * the flags and passes the shape mode's string form to it. Init adds inside and outside control
 * pairs for each enabled flag, an optional angle control and an optional circular manipulator. It
 * then links ten model properties and wires pan and pinch gestures to model_x, model_y and
 * model_scale. A true isPro marks the effect as pro.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.shapes.Shapes
import com.bravotec.paplib.filter.shapes.ShapesGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator

class VignetteShapeGL(
    model: Model,
    fragment: FragmentMain,
    name: String, mode: Shapes,
    showCircleManipulator: Boolean = false,
    showBrightness: Boolean = false,
    showContrast: Boolean = false,
    showSaturation: Boolean = false,
    showHue: Boolean = false,
    showAngle: Boolean = false,
    isPro: Boolean = false
) : DynamicEffectType(
    name, {
        /**
         * Only one branch runs, checked in the order contrast, saturation, hue. If both
         * showContrast and showSaturation are true, a contrast adjust is built. Brightness is the
         * fallback when none of those three is set, even when showBrightness is false.
         */
        if (showContrast) {
            ShapesGL.createContrastAdjust(
                model.preFilter, mode.toString(),
                0.7f, 0f, 0f, 5f, -70f
            )
        } else if (showSaturation) {
            ShapesGL.createSaturationAdjust(
                model.preFilter, mode.toString(),
                0.7f, 0f, 0f, 5f, -15f
            )
        } else if (showHue) {
            ShapesGL.createHueAdjust(
                model.preFilter, mode.toString(),
                0.7f, 0f, 0f, 0f, 50f
            )
        } else {
            ShapesGL.createBrightnessAdjust(
                model.preFilter, mode.toString(),
                0.7f, 0f, 0f, 0f, -50f
            )
        }
    },
    Parameters.HARDNESS, "moveAndScaleShape"
) {
    init {
        // Control groups follow each flag on its own, without regard to which filter the factory
        // chose. Every enabled flag adds its IN and OUT pair, in the order brightness, contrast,
        // saturation, hue.
        if (showBrightness) {
            addFunctionalViewGroup(Parameters.BRIGHTNESS_IN)
            addFunctionalViewGroup(Parameters.BRIGHTNESS_OUT)
        }
        if (showContrast) {
            addFunctionalViewGroup(Parameters.CONTRAST_IN)
            addFunctionalViewGroup(Parameters.CONTRAST_OUT)
        }
        if (showSaturation) {
            addFunctionalViewGroup(Parameters.SATURATION_IN)
            addFunctionalViewGroup(Parameters.SATURATION_OUT)
        }
        if (showHue) {
            addFunctionalViewGroup(Parameters.HUE_SHIFT_IN)
            addFunctionalViewGroup(Parameters.HUE_SHIFT_OUT)
        }
        if (showAngle) {
            addFunctionalViewGroup(Parameters.MODEL_ANGLE_NAMED_ANGLE)
        }

        if (showCircleManipulator) {
            // The manipulator edits model_x, model_y and model_scale, the same properties targeted
            // by the gesture translation and scaling below. It runs only between apply and cancel.
            val manipulator = CircularManipulator(
                fragment.objectLayerView2, this, "this", "model_x", "model_y", "model_scale"
            )
            applyAction { manipulator.start() }
            cancelAction { manipulator.stop() }
            // The HEIGHT2 referential is set only when the manipulator is shown.
            setPictureReferential(PictureReferential.HEIGHT2)
        }

        // All ten properties are linked whatever the flags are, including those whose controls
        // were not added.
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "brightness", "this")
        applySetRefAction(model, "contrast", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "hue", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "hardness", "this")

        // Translation and scaling are registered separately here, while TriColorizeGL uses one
        // combined call.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")

        if (isPro) {
            setPro()
        }
    }
}
