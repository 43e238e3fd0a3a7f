/*
 * Defines the Kaleidoscope effect type by handing the base class a lambda that creates the
 * kaleidoscope filter from model.preFilter with 6f, plus parameter descriptors and two mode names.
 * Its init block registers six argument names with applySetRefAction. It then maps Window drags to
 * the model position, rotated by model_angle, and shape drags to the tex position, each paired
 * with a matching scale field.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_1000
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.PERSPECTIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.REGULARITY
import com.bravotec.paplib.ui.Parameters.Utils_2.ROUNDEDNESS
import com.bravotec.paplib.ui.Parameters.Utils_2.TEX_ANGLE

class KaleidoscopeGL (model: Model) : DynamicEffectType("Kaleidoscope", {
    com.bravotec.paplib.filter.mirror.KaleidoscopeGL.create(model.preFilter, 6f)
}, COUNT_1_1000, TEX_ANGLE, REGULARITY, ROUNDEDNESS, MODEL_ANGLE, PERSPECTIVE, ASPECT_RATIO, "moveAndScale", "moveAndScaleShape") {
	init {
		applySetRefAction(model, "aspect_ratio", "this")
		applySetRefAction(model, "regularity", "this")
		applySetRefAction(model, "roundedness", "this")
		applySetRefAction(model, "angle", "this")
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "count", "this")

		// Both translation multipliers are 2f, so x and y drags are scaled by the same factor in
		// Window mode.
		addTranslation(DelegationMode.Window, (DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle").setTranslationMultipliers(2f,2f)))
		add2xTranslation(DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale")

		addScaling(DelegationMode.Window, "model_scale", true)
		addScaling(DelegationMode.ScaleAndPanShape, "tex_scale", true)

		addChecked("moveAndScaleShape")
	}
}
