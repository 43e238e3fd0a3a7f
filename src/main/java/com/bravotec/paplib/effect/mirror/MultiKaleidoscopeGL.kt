/*
 * Defines the Multi Kaleidoscope effect. The lambda creates the filter from model.preFilter with
 * 6f and 5f and sets blend to 30f through apply, so the base class receives the filter already
 * configured. The descriptors add VARIABILITY, RANDOMSEED and BLEND to the kaleidoscope set, with
 * COUNT_1_10000 in place of COUNT_1_1000. The init block registers seven argument names, then maps
 * Window drags to the rotated model position and shape drags to the tex position.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.BLEND
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_10000
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.PERSPECTIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils_2.TEX_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.VARIABILITY

class MultiKaleidoscopeGL(model: Model) : DynamicEffectType("Multi Kaleidoscope",{
    com.bravotec.paplib.filter.mirror.MultiKaleidoscopeGL.create(model.preFilter, 6f, 5f).apply {
        setArg("blend", 30f)
    }
}, COUNT_1_10000, TEX_ANGLE, VARIABILITY, RANDOMSEED, MODEL_ANGLE, PERSPECTIVE, ASPECT_RATIO, BLEND, "moveAndScale", "moveAndScaleShape") {
	init {
		applySetRefAction(model, "aspect_ratio", "this")
		applySetRefAction(model, "variability", "this")
		applySetRefAction(model, "random", "this")
		applySetRefAction(model, "blend", "this")
		applySetRefAction(model, "angle", "this")
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "count", "this")

		addTranslation(DelegationMode.Window, (DelegationTranslationWithRotation("model_x", "model_y", true, "model_scale", "model_angle").setTranslationMultipliers(2f,2f)))
		add2xTranslation(DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale")

		addScaling(DelegationMode.Window, "model_scale", true)
		addScaling(DelegationMode.ScaleAndPanShape, "tex_scale", true)

		addChecked("moveAndScaleShape")
		// setPro is called here, as in Hyperbolic Sun and Mirror in Square, but not in either
		// Kaleidoscope type.
		setPro()
	}
}
