/*
 * Defines a quadratic effect with a locus, built on LocusEffectType, whose filter comes from the
 * fractal package although the type sits with the mirror effects. The lambda creates the filter
 * from model.preFilter with 2 and 5f and sets view_x to -0.1f before returning it. In init, Window
 * and shape drags both drive the same four-coordinate translation, Offset mode pans the tex
 * position, and offset is the mode that gets checked.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.effect.delegation.Delegation4DTranslation
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.JULIANESS
import com.bravotec.paplib.ui.Parameters.Utils_2.LOCUS_MODE_WITH_CD
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.PERSPECTIVE

class MandelbrotContinuousWithLocusGL(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Quadratic", {
	com.bravotec.paplib.filter.fractal.MandelbrotContinuousWithLocusGL.create(model.preFilter, 2, 5f).apply {
		// apply returns the filter itself, so the base class receives it with view_x already set.
		setArg("view_x", -0.1f)
	}
}, INTENSITY_RELATIVE, JULIANESS, MODEL_ANGLE, PERSPECTIVE, ASPECT_RATIO, LOCUS_MODE_WITH_CD,
	"moveAndScale", "offset", "moveAndScaleLocus"
) {
	init {
		applySetRefAction(model, "aspect_ratio", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "power", "this")
		applySetRefAction(model, "transition", "this")
		applySetRefAction(model, "phase", "this")
		applySetRefAction(model, "count", "this")

		// both modes move the same four coordinates, differing only in the angle offset
		addTranslation(DelegationMode.Window, (Delegation4DTranslation("model_x", "model_y", "offset_x", "offset_y", true, "model_scale", "model_angle", "transition",
			0.015707964f, 0f).setTranslationMultipliers(2f,2f)))
		addTranslation(DelegationMode.ScaleAndPanShape, (Delegation4DTranslation("model_x", "model_y", "offset_x", "offset_y", true, "model_scale", "model_angle", "transition",
			0.015707964f, 1.5707964f).setTranslationMultipliers(2f,2f)))
		addTranslation(DelegationMode.Offset, "tex_x", "tex_y", true, "tex_scale")

		addScaling(DelegationMode.Window, "model_scale", true)
		addScaling(DelegationMode.Offset, "tex_scale", true)
		// Shape mode scales model_scale, the same field as Window mode, in line with the
		// translation both modes share above.
		addScaling(DelegationMode.ScaleAndPanShape, "model_scale", true)

		addChecked("offset")
	}
}
