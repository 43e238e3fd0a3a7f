/*
 * Builds "Channel break 2" as a LocusEffectType: it also takes the fragment, lists a locus mode
 * and a third gesture name, moveAndScaleLocus, and its generator wraps the same-named
 * filter.glitch class around the model's preFilter. Init sends count, phase, intensity and
 * aspect_ratio to that filter and binds the shape and window gesture modes.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.ScaleAndPanShape
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.Window
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

/**
 * Glitch geometric facets per color channel
 */
class GeomBreakRGB2(model: Model, fragment:FragmentMain) : LocusEffectType(
	model, fragment,
	"Channel break 2", Generator {
		com.bravotec.paplib.filter.glitch.GeomBreakRGB2.create(model.preFilter, 0.5f, 0.5f, 0.1f, 10)
	},
	Utils.COUNT_1_100, Utils.INTENSITY_RELATIVE, Utils.MODEL_ANGLE_NAMED_ANGLE, Utils.LOCUS_MODE_WITH_CD, "moveAndScaleLocus", "moveAndScaleShape", "moveAndScale"
) {

	init {
		applySetRefAction(model, "count", "this")
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "aspect_ratio", "this")

		// Like the Window binding below, the shape translation is also given its scale and angle
		// keys, here model_scale and model_angle.
		add2xTranslation(ScaleAndPanShape, "model_x", "model_y", true, "model_scale", "model_angle")
		addScaling(ScaleAndPanShape, arrayOf("model_scale"), true)

		add2xTranslation(Window, "view_x", "view_y", true, "view_scale", "view_angle")
		addScaling(Window, arrayOf("view_scale"), true)

		addChecked("moveAndScaleShape")

		setPro()
	}
}
