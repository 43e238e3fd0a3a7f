/*
 * Builds the "Channel break" effect: the generator wraps the same-named class from the
 * filter.glitch package around the model's preFilter, and init routes four model parameters to
 * that filter, then binds two gesture modes, ScaleAndPanShape to model_x, model_y and model_scale
 * and Window to the view keys.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.ScaleAndPanShape
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.Window
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

/**
 * Glitch geometric facets per color channel
 */
class GeomBreakRGB(model: Model) : DynamicEffectType(
	"Channel break", Generator {
		com.bravotec.paplib.filter.glitch.GeomBreakRGB.create(model.preFilter, 0.5f, 0.5f, 0.1f, 10)
	},
	Utils.COUNT_1_100, Utils.MODEL_ANGLE_NAMED_ANGLE, "moveAndScaleShape", "moveAndScale"
) {

	init {
		applySetRefAction(model, "count", "this")
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "aspect_ratio", "this")

		add2xTranslation(ScaleAndPanShape, "model_x", "model_y", true)
		addScaling(ScaleAndPanShape, arrayOf("model_scale"), true)

		add2xTranslation(Window, "view_x", "view_y", true, "view_scale", "view_angle")
		addScaling(Window, arrayOf("view_scale"), true)

		// The effect starts with moveAndScaleShape selected, one of the two mode names listed in
		// the constructor.
		addChecked("moveAndScaleShape")

		setPro()
	}
}
