/*
 * Builds "Glitch Kaleidoscope" as a LocusEffectType whose generator wraps the same-named
 * filter.glitch class around the model's preFilter. Init sends seven model parameters to that
 * filter. The two gesture modes are mapped the other way round from the channel-break effects:
 * Window moves the model_x/model_y pattern with its scale and angle, and ScaleAndPanShape pans and
 * scales the texture through tex_x, tex_y and tex_scale.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.ScaleAndPanShape
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.Window
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

class GlitchKaleidoscopeGL(model: Model, fragment: FragmentMain) : LocusEffectType(
	model, fragment,
	"Glitch Kaleidoscope", Generator {
		com.bravotec.paplib.filter.glitch.GlitchKaleidoscopeGL.create(model.preFilter, 25.0f, 16.0f)
	},
	Utils.COUNT_1_1000, Utils.TEX_ANGLE, Utils.REGULARITY, Utils.ROUNDEDNESS, Utils.MODEL_ANGLE, Utils.PERSPECTIVE, Utils.LOCUS_MODE_WITH_CD,
	"moveAndScale", "moveAndScaleShape", "moveAndScaleLocus"
) {

	init {
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "aspect_ratio", "this")
		applySetRefAction(model, "regularity", "this")
		applySetRefAction(model, "roundedness", "this")
		applySetRefAction(model, "angle", "this")
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "count", "this")

		// This is an explicit delegation that carries model_scale and model_angle and scales both
		// translation axes by the multipliers 2f, 2f.
		addTranslation(Window, DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle").setTranslationMultipliers(2f, 2f))

		add2xTranslation(ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale")

		addScaling(Window, arrayOf("model_scale"), true)
		addScaling(ScaleAndPanShape, arrayOf("tex_scale"), true)

		addChecked("moveAndScaleShape")
	}
}
