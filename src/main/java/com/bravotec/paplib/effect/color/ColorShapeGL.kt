/*
 * Builds a configurable shape effect: the generator creates a brightness-adjusting shapes filter
 * over the model's pre-filter, picking the shape by mode's string form and sizing it by scale.
 * Constructor flags decide which extra parameter groups appear and whether a circular manipulator
 * on the fragment's object layer runs between the effect's apply and cancel actions. Every
 * instance links the same thirteen model values and adds shape-delegated move and scale gestures
 * under "moveAndScaleShape".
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
import com.bravotec.util.Generator

class ColorShapeGL(model : Model, fragment : FragmentMain, name : String,
                   mode : Shapes,
                   showAngleParam : Boolean = true,
                   showRegularityParam : Boolean = false,
                   showThicknessParam : Boolean = false,
                   showSeparationParam : Boolean = false,
                   showSpikeParam : Boolean = false,
                   showCountParam : Boolean = false,
                   showCircleManipulator : Boolean = false,
                   scale : Float = 1f,
                   isPro: Boolean = false
)
	: DynamicEffectType(name,
								Generator { ShapesGL.createBrightnessAdjust(model.preFilter, mode.toString(), scale, 0f, 0f, 40f, 0f) },
								Parameters.COLOR1A,
								Parameters.BRIGHTNESS_IN, Parameters.BRIGHTNESS_OUT,
								Parameters.CONTRAST_IN, Parameters.CONTRAST_OUT,
								Parameters.SATURATION_IN, Parameters.SATURATION_OUT,
								Parameters.HUE_SHIFT_IN, Parameters.HUE_SHIFT_OUT,
								"moveAndScaleShape")
{
	init {
		// Only the angle group is shown by default; every other optional group stays hidden unless
		// its flag is passed.
		if (showAngleParam)
			addFunctionalViewGroup(Parameters.MODEL_ANGLE_NAMED_ANGLE)
		if (showRegularityParam) {
			// The regularity flag adds two groups, regularity and random seed, together.
			addFunctionalViewGroup(Parameters.REGULARITY)
			addFunctionalViewGroup(Parameters.RANDOMSEED)
		}
		if (showThicknessParam)
			addFunctionalViewGroup(Parameters.THICKNESS)
		if (showSeparationParam)
			addFunctionalViewGroup(Parameters.SEPARATION)
		if (showSpikeParam)
			addFunctionalViewGroup(Parameters.SPIKE_COUNT)

		if (showCountParam)
			addFunctionalViewGroup(Parameters.COUNT_1_1000)

		if (showCircleManipulator) {
			val im = fragment.objectLayerView2
			val manipulator = CircularManipulator(im, this, "this",
				"model_x", "model_y", "model_scale")
			applyAction {
				manipulator.start()
			}
			cancelAction {
				manipulator.stop()
			}
			// The HEIGHT2 picture referential is set only when the manipulator is shown; other
			// instances set none here.
			setPictureReferential(PictureReferential.HEIGHT2)
		}

		// These bindings run whichever groups are shown, so hidden values such as thickness or
		// separation are still linked.
		applySetRefAction(model, "count", "this");
		applySetRefAction(model, "color", "this");
		applySetRefAction(model, "phase", "this");
		applySetRefAction(model, "source", "this");
		applySetRefAction(model, "intensity", "this");
		applySetRefAction(model, "brightness", "this");
		applySetRefAction(model, "contrast", "this");
		applySetRefAction(model, "saturation", "this");
		applySetRefAction(model, "hue", "this");
		applySetRefAction(model, "regularity", "this");
		applySetRefAction(model, "random", "this");
		applySetRefAction(model, "thickness", "this");
		applySetRefAction(model, "separation", "this");
		// Passes false where the dispersion effects pass true, and leaves scale and angle out of
		// the translation.
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", false)
		addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
		addChecked("moveAndScaleShape")

		if (isPro)
			setPro()
	}
}
