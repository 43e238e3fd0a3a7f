/*
 * Defines the Hyperbolic Sun effect type. The base class receives a lambda that builds the mirror
 * filter from model.preFilter, along with the parameter descriptors and three mode names. The init
 * block then registers three argument names, the per-mode drag translations and scalings, checks
 * the shape mode and calls setPro.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.TEX_ANGLE

class HyperbolicSunGL (model: Model) : DynamicEffectType("Hyperbolic Sun", {
    com.bravotec.paplib.filter.mirror.HyperbolicSunGL.create(model.preFilter)
}, MODEL_ANGLE, TEX_ANGLE, "moveAndScale", "moveAndScaleShape", "offset") {
	init {
		applySetRefAction(model, "angle", "this")
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "offset", "this")

		addTranslation(DelegationMode.Window, (DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle").setTranslationMultipliers(2f,2f)))
		// Shape mode pans the tex coordinates with a trailing 3f. Offset mode gets a translation
		// but no scaling.
		addXTranslation(DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale", 3f)
		add2xTranslation(DelegationMode.Offset, "offset_x", "offset_y", true)

		addScaling(DelegationMode.Window, "model_scale", true)
		addScaling(DelegationMode.ScaleAndPanShape, "tex_scale", true)

		addChecked("moveAndScaleShape")
		setPro()
	}
}
