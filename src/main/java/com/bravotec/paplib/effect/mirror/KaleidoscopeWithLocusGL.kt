/*
 * Defines the locus variant of the Kaleidoscope effect. It extends LocusEffectType, which also
 * receives the model and fragment, and adds LOCUS_MODE_WITH_CD and a third mode name,
 * moveAndScaleLocus. The filter comes from the locus kaleidoscope class, created from
 * model.preFilter with 6f inside a lambda. The init block wires the same Window and shape
 * translations and scalings as the plain Kaleidoscope type.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_1000
import com.bravotec.paplib.ui.Parameters.Utils_2.LOCUS_MODE_WITH_CD
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.PERSPECTIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.REGULARITY
import com.bravotec.paplib.ui.Parameters.Utils_2.ROUNDEDNESS
import com.bravotec.paplib.ui.Parameters.Utils_2.TEX_ANGLE

class KaleidoscopeWithLocusGL (model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Kaleidoscope", { com.bravotec.paplib.filter.mirror.KaleidoscopeWithLocusGL.create(model.preFilter, 6f) },
	COUNT_1_1000, TEX_ANGLE, REGULARITY, ROUNDEDNESS, MODEL_ANGLE, PERSPECTIVE, LOCUS_MODE_WITH_CD,
	"moveAndScale", "moveAndScaleShape", "moveAndScaleLocus") {

	init {
		applySetRefAction(model, "count", "this")
		applySetRefAction(model, "regularity", "this")
		applySetRefAction(model, "roundedness", "this")
		applySetRefAction(model, "angle", "this")
		applySetRefAction(model, "phase", "this")
		// This type registers perspective, where the plain Kaleidoscope registers aspect_ratio
		// instead; its descriptor list likewise holds PERSPECTIVE but not ASPECT_RATIO.
		applySetRefAction(model, "perspective", "this")

		addTranslation(DelegationMode.Window, (DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle").setTranslationMultipliers(2f,2f)))
		add2xTranslation(DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale")

		addScaling(DelegationMode.Window, "model_scale", true)
		addScaling(DelegationMode.ScaleAndPanShape, "tex_scale", true)

		addChecked("moveAndScaleShape")
	}
}
