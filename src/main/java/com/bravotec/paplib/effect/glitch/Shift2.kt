/*
 * Defines the Shift 2 effect as a DynamicEffectType over a LogisticShift2 filter on the model's
 * pre-filter, with count, intensity and angle parameters. Init links phase, intensity, count and
 * aspect_ratio to the filter and adds window-mode translation and scaling.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.glitch.LogisticShift2
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Shift2(model: Model) : DynamicEffectType(
	"Shift 2",
	{ LogisticShift2.create(model.preFilter, 1f) },
	Parameters.Utils.COUNT_1_100,
	Parameters.Utils.INTENSITY_RELATIVE,
	Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
	"moveAndScale") {

	init {
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "count", "this")
		applySetRefAction(model, "aspect_ratio", "this")
		// Unlike Scanlines, both translation and scaling pass true here, and translation also
		// receives model_angle.
		add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
		addChecked("moveAndScale")
	}
}
