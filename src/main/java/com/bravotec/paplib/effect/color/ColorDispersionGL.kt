/*
 * Builds the "Color Dispersion" effect: its generator wraps the model's pre-filter in a dispersion
 * filter with fixed starting arguments. The init block links seven model values to that filter and
 * adds window-delegated move and scale gestures tied to the "moveAndScale" key passed to the base
 * class.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class ColorDispersionGL(model : Model)
	: DynamicEffectType("Color Dispersion",
	Generator { com.bravotec.paplib.filter.color.ColorDispersionGL.create(model.preFilter, 20f, 1f) },
	Parameters.INTENSITY_RELATIVE, Parameters.VIGNETTING, "moveAndScale") {
	init {
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "random", "this")
		applySetRefAction(model, "regularity", "this")
		applySetRefAction(model, "dispersion", "this")
		applySetRefAction(model, "vignetting", "this")
		applySetRefAction(model, "color", "this")
		// Unlike the random-field variants, this translation also carries model_angle.
		add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
		addChecked("moveAndScale")
	}
}
