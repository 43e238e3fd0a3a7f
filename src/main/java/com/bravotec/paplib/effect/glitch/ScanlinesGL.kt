/*
 * Defines the Scanlines effect as a DynamicEffectType built on the ScanlinesGL filter over the
 * model's pre-filter. It exposes count, intensity, dampening, distortion, brightness and angle,
 * and init links each of those model keys to the filter reference "this" before adding window-mode
 * translation and scaling.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class ScanlinesGL(model: Model) : DynamicEffectType(
		"Scanlines",
		{ com.bravotec.paplib.filter.glitch.ScanlinesGL.create(model.preFilter, 20f) },
		Parameters.Utils.RESOLUTION_AS_COUNT_1000,
		Parameters.Utils.INTENSITY_RELATIVE,
		Parameters.Utils.DAMPENING,
		Parameters.Utils.DISTORTION,
		Parameters.Utils.BRIGHTNESS_IN,
		Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
		"moveAndScale") {

	init {
		applySetRefAction(model, "count", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "dampening", "this")
		applySetRefAction(model, "distortion", "this")
		applySetRefAction(model, "brightness", "this")
		applySetRefAction(model, "phase", "this")
		// Translation and scaling both use Window delegation and both name model_scale, so they
		// refer to the same scale value.
		add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false, "model_scale")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)
		addChecked("moveAndScale")
	}
}
