/*
 * Builds the "Color replace" effect over the model's pre-filter, starting from Color.BLUE and
 * Color.RED plus two fixed numbers, and links the model's color, tolerance and dampening to that
 * filter.
 */
package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class ColorReplaceGL(model : Model)
	: DynamicEffectType("Color replace",
	Generator { com.bravotec.paplib.filter.color.ColorReplaceGL.create(model.preFilter, Color.BLUE, Color.RED, 40f, 50f) },
	Parameters.TOLERANCE, Parameters.DAMPENING, Parameters.COLOR1A, Parameters.COLOR2A) {
	init {
		applySetRefAction(model, "color", "this")
		applySetRefAction(model, "tolerance", "this")
		applySetRefAction(model, "dampening", "this")
	}
}
