/*
 * Builds "Grid Displace 2", set up like Grid Displace with the same parameters, starting
 * arguments, Window binding and checked mode, except that its generator wraps the filter.glitch
 * GridDisplaceOverlapping class around the model's preFilter.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.Window
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

class GridDisplaceOverlapping(model: Model) : DynamicEffectType(
	"Grid Displace 2",
	Generator {
		val preFilter = model.preFilter
		com.bravotec.paplib.filter.glitch.GridDisplaceOverlapping.create(preFilter, 30.0f, 0.0f, 2.0f)
	},
	Utils.INTENSITY_RELATIVE, Utils.DISPERSION, Utils.RANDOMSEED, Utils.MODEL_ANGLE_NAMED_ANGLE, "moveAndScale"
) {

	init {
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "dispersion", "this")
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "random", "this")

		// Window gestures drive the filter's model_x, model_y and model_scale.
		add2xTranslation(Window, "model_x", "model_y", true, "model_scale")
		addScaling(Window, arrayOf("model_scale"), true)

		addChecked("moveAndScale")

		setPro()
	}
}
