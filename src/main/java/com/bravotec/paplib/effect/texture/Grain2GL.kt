/*
 * Defines a "Grain" effect whose grain filter takes a generated NoiseImage as its noise input;
 * init binds the phase, intensity and count refs, adds window move, scale and angle controls and
 * checks "moveAndScale".
 */
package com.bravotec.paplib.effect.texture

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.generator.NoiseImage
import com.bravotec.paplib.filter.texture.PerlinGrainSourcedGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Grain2GL(model: Model) : DynamicEffectType("Grain", {
	// super class DynamicEffectType expects a "get filter" function, provided here by constructing one
	val filter: Filter = NoiseImage().also {
		// Each call of the lambda builds a fresh 32 by 32 noise image.
		it.setArg("width", Constant(32))
		it.setArg("height", Constant(32))
	}
	/**
	 * As the lambda's last expression, this filter is what the super class receives.
	 */
	PerlinGrainSourcedGL.create(model.preFilter, filter, 50F, 40F, 5)
}, Parameters.INTENSITY_RELATIVE, Parameters.MODEL_ANGLE, "moveAndScale") {
	init {
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "count", "this")
		add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
		addChecked("moveAndScale")
	}
}
