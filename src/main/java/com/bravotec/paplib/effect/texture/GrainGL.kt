/*
 * Defines the "Grain GL" effect around PerlinGrainGL on the model's preFilter; init binds the
 * phase, intensity and count refs, adds window move and scale controls and checks "moveAndScale".
 */
package com.bravotec.paplib.effect.texture

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.texture.PerlinGrainGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * GL-accelerated grain effect.
 */
class GrainGL(model: Model) : DynamicEffectType("Grain GL", {
	PerlinGrainGL.create(model.preFilter, 20.0F, 8F, 5)
}, Parameters.INTENSITY_RELATIVE, Parameters.COUNT_1_10, Parameters.MODEL_ANGLE, "moveAndScale") {
	init {
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "count", "this")
		// Only position and scale keys are passed here, with no angle key.
		add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
		addChecked("moveAndScale")
	}
}
