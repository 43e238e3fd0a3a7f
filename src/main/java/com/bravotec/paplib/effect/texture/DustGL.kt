/*
 * Defines the "Dust" effect: a lambda builds its filter from the model's preFilter, and init binds
 * the phase, intensity and random refs, adds window move, scale and angle controls, checks
 * "moveAndScale" and calls setPro.
 */
package com.bravotec.paplib.effect.texture

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class DustGL(model: Model) : DynamicEffectType("Dust", {
	/**
	 * The filter class is fully qualified because this class's own name, DustGL, would otherwise
	 * refer to itself.
	 */
	com.bravotec.paplib.filter.texture.DustGL.create(model.preFilter, 20.0F, 30.0F, 5)
}, Parameters.INTENSITY_RELATIVE, Parameters.MODEL_ANGLE, Parameters.RANDOMSEED, "moveAndScale") {
	init {
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "random", "this")
		add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
		addChecked("moveAndScale")
		setPro()
	}
}
