/*
 * Defines the "Shadow" effect on the model's preFilter, binding intensity and dampening refs and
 * adding a shape pan control under the "moveAndScaleShape" key.
 */
package com.bravotec.paplib.effect.texture

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * GL-accelerated height shadow effect.
 */
class HeightShadowGL(model: Model) : DynamicEffectType("Shadow", {
	/**
	 * The filter class is fully qualified because this class's own name, HeightShadowGL, would
	 * otherwise refer to itself.
	 */
	com.bravotec.paplib.filter.texture.HeightShadowGL.create(model.preFilter, 20.0F, 1.0F, 1.0F)
}, Parameters.INTENSITY_RELATIVE, Parameters.DAMPENING, "moveAndScaleShape") {
	init {
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "dampening", "this")
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "offset_x", "offset_y", true)
		addChecked("moveAndScaleShape")
	}
}
